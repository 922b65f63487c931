/*
 * Draws one line of text straight onto a canvas with its own paint, sized from the text when the
 * layout leaves the size open. onDraw draws the text once at startX when not scrolling. When
 * scrolling is on or repeat is off it draws two copies, the second one gap plus the text width to
 * the right. The two handlers share these scroll fields with onDraw: one stops scrolling, rewinds
 * scrollX and widens gap by one, and the other only triggers a redraw.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ScrollTextView extends View {
	/** 待绘制文本 */
	private String text = "";
	/** 待绘制文本长度 */
	float textWidth = 0;
	/** 字体大小 */
	private int textSize = 15;
	/** 起点坐标x */
	float startX = 0;
	/** 绘制图的笔 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 文本颜色 */
	private int textColor = Color.WHITE;
	/** 绘制视图宽度 */
	private float viewWidth = 0;
	/** 滚动条滚动位置 */
	float scrollX = startX;
	/** 基线Y */
	private float baselineY = textSize;
	/** 在文本宽度大于视图宽度时为true */
	private boolean overflowing = false;
	/** 是否滚动 */
	boolean scrolling = false;
	/** 文本空隙 */
	float gap = textSize * 5f;
	/** 循环播放 */
	private boolean repeat = true;

	/**
	 * Size and colour are read as raw integers from the android namespace, defaulting to 18 and
	 * white; gap was already set from the initial size 15, so it starts at 75 whatever size is
	 * read.
	 */
	public ScrollTextView(Context context, AttributeSet set) {
		super(context, set);
		textSize = set.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textSize", 18);
		textColor = set.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (text == null) {
			return;
		}
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		textWidth = paint.measureText(text);
		// 如果文本宽度大于视图的宽度
		if (textWidth > viewWidth) {
			overflowing = true;
		}

		// The baseline sits 2 pixels below textSize, e.g. 20 for size 18.
		baselineY = textSize + 2;
		if (scrolling || !repeat) {
			canvas.drawText(text, scrollX, baselineY, paint);
			canvas.drawText(text, scrollX + gap + textWidth, baselineY, paint);
		} else {
			scrollX = startX;
			canvas.drawText(text, scrollX, baselineY, paint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mWidth = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthValue = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			mWidth = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				mWidth = Math.min(mWidth, widthValue);
			}
		} else {
			mWidth = widthValue;
		}

		int mHeight = 0;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightValue = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			// An open height is one and a half text sizes plus padding, e.g. 27 for size 18,
			// capped by an AT_MOST limit.
			mHeight = textSize + textSize / 2 + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				mHeight = Math.min(mHeight, heightValue);
			}
		} else {
			mHeight = heightValue;
		}
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = this.getMeasuredWidth();
	}

	/** 重置滚动 */
	private Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			scrolling = false;
			scrollX = startX;
			gap++;
		}

	};
	/** 滚动焦点 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate(); // 刷新视图，在invalidate()内会重新调用 onDraw()
		}
	};
}
