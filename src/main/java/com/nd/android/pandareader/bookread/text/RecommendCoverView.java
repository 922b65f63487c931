/*
 * Image view for recommendation covers that can paint a title over the cover. Once setText turns
 * the title on, onDraw strips a listed file extension from the text. It fits the text into a
 * centred box 64% of the view width, cutting it with an ellipsis when it is too long. It draws the
 * text 26% down the view, or 29% down the drawable's bounds when a drawable is set.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

public class RecommendCoverView extends ImageView {
	/**
	 * Loaded once when the class initialises, so ApplicationInit.appContext must already be set by
	 * then.
	 */
	private static final String[] extensions = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
	private boolean showText = false;
	private String text;
	private int position;
	private float textSize = AppUtils.spToPx(13);
	private Paint paint;

	public RecommendCoverView(Context context) {
		super(context);
	}

	public RecommendCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final int getPosition() {
		return position;
	}

	public final void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final void setText(String text) {
		this.text = text;
		showText = true;
	}

	public final void hideText() {
		showText = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A recycled bitmap is dropped before super.onDraw, so the base class does not draw it.
		if (getDrawable() != null && (((BitmapDrawable) getDrawable()).getBitmap().isRecycled())) {
			setImageDrawable(null);
		}
		super.onDraw(canvas);
		int start = 0, end;
		if (showText){
			String displayText = text;
			if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(displayText)) {
				// Only text containing a dot is checked; for example, "Book.txt" loses ".txt" if
				// that suffix is an entry of the list_file array.
				if (displayText.lastIndexOf('.') != -1) {
					for (String ext : extensions) {
						if (displayText.endsWith(ext)) {
							displayText = displayText.substring(0, displayText.lastIndexOf('.'));
							break;
						}
					}
				}
				if (paint == null) {
					paint = new Paint();
					paint.setColor(Color.BLACK);
					// 使用抗锯齿模式
					paint.setAntiAlias(true);
				}
				paint.setTextSize(textSize);
				int width ;
				// Before layout the width is 0, so 74 dp is used instead.
				if (getWidth() ==0) {
					width = AppUtils.dipToPx(74);
				} else {
					width = getWidth();
				};
				// For example, a width of 200 gives a 128 px text box that starts at x 37.
				int txtwidth = (int)(width * 0.64);
				int offsetX = (width - txtwidth) / 2 + 1;
				int offsetY = (int)(getHeight() * 0.26);

				if (getDrawable() != null) {
					// With a drawable set, the text line sits 29% down the drawable's bounds
					// instead of 26% down the view.
					offsetY = (int)(getDrawable().getBounds().top + (getDrawable().getBounds().bottom - getDrawable().getBounds().top) * 0.29);
				}
				end = displayText.length();
				StringBuffer sb = new StringBuffer();

				float measured = paint.measureText(displayText, start, end);
				// 文字超出可用宽度时截断，末尾换成省略号
				if (measured > txtwidth) {
					float totalWidth = 0;
					char ch;

					for (int i = start; i < end; i++) {
						ch = displayText.charAt(i);
						float ww = paint.measureText(displayText, i, i + 1);
						// Example: with a 128 px box and glyphs of 30 px each, four fit (120 px)
						// and the fifth would overflow. The fourth is then removed and "..."
						// appended, leaving three characters and an ellipsis.
						if ((totalWidth + ww) > txtwidth) {
							int len = sb.length() - 1;
							try {
								// If even the first character does not fit, sb is empty, so
								// deleteCharAt(-1) throws, the exception is logged and only the
								// ellipsis is drawn.
								sb.deleteCharAt(len);
							} catch (Exception e) {
								Logger.debug(e);
							}
							sb.append('.');
							sb.append('.');
							sb.append('.');
							break;
						} else {
							totalWidth += ww;
							sb.append(ch);
						}
					}
					// measured is reused as the left offset that centres the kept text inside the
					// box.
					if (txtwidth > totalWidth) {
						measured = (txtwidth - totalWidth) / 2;
					} else {
						measured = 0;
					}
					// The baseline is placed half the text size below offsetY.
					canvas.drawText(sb.toString(), offsetX + measured, offsetY + paint.getTextSize() / 2, paint);
				} else {
					if (txtwidth > (int)measured) {
						measured = (txtwidth - (int)measured) / 2;
					} else {
						measured = 0;
					}
					canvas.drawText(displayText, offsetX + measured, offsetY + paint.getTextSize() / 2, paint);
				}
			}
		}
	}
}
