/*
 * The shelf's view code sets the cover's state, and onDraw reads it back to paint over the
 * ImageView's own picture. It paints in a fixed order: the title, then the download shade, then
 * the merge frame, so the frame always stays on top. One anti-aliased Paint is shared by all three
 * and restyled before each use.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A shelf cover. Over the picture it draws the book's title when the default cover stands in for
 * its own, darkens the part still to download while a download is under way (progress 0 to 99),
 * and frames the cover while it is the target of a merge.
 */
public class BookShelfImageView extends ImageView {
	/**
	 * -1 means no download; onDraw shades only for values 0 to 99, so 100 or more shows the cover
	 * plain.
	 */
	private int downloadProgress = -1;
	private String bookName;
	private String bookPath;
	private boolean useDefaultCover;
	private boolean folder;
	private boolean mergeMode;
	private Drawable defaultDrawable;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookShelfImageView(Context context) {
		super(context);
	}

	public BookShelfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** -1 when the item is no download. */
	public final void setDownloadProgress(int progress) {
		this.downloadProgress = progress;
	}

	public final int getDownloadProgress() {
		return downloadProgress;
	}

	public final void setBookName(String name) {
		this.bookName = name;
	}

	public final String getBookName() {
		return bookName;
	}

	public final void setBookPath(String path) {
		this.bookPath = path;
	}

	public final String getBookPath() {
		return bookPath;
	}

	public final void setUseDefaultCover(Boolean useDefault) {
		// A null Boolean counts as false. Switching the default cover on also shows
		// defaultDrawable when one was already set, so setDefaultDrawable has to come first.
		// Switching it off leaves the current picture in place.
		this.useDefaultCover = useDefault != null && useDefault.booleanValue();
		if (this.useDefaultCover && defaultDrawable != null) {
			setImageDrawable(defaultDrawable);
		}
	}

	public final void setFolder(boolean folder) {
		this.folder = folder;
	}

	public final boolean isFolder() {
		return folder;
	}

	public final void setDefaultDrawable(Drawable drawable) {
		this.defaultDrawable = drawable;
	}

	public final void setMergeMode(boolean mergeMode) {
		this.mergeMode = mergeMode;
	}

	public final boolean isMergeMode() {
		return mergeMode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (useDefaultCover && !folder && !TextUtils.isEmpty(bookName)) {
			drawTitle(canvas, FirstRunChecker.getTitle(bookName), width, height);
		}
		if (downloadProgress >= 0 && downloadProgress < 100) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			// The shade covers the top part still missing: with height 300 and progress 40 it runs
			// from 0 to 300 - 120 = 180, leaving the lower 40% clear.
			canvas.drawRect(0, 0, width, height - height * downloadProgress / 100f, paint);
		}
		if (mergeMode) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(2, width / 30f));
			paint.setColor(0xFF3399FF);
			canvas.drawRect(0, 0, width, height, paint);
		}
	}

	private void drawTitle(Canvas canvas, String title, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// Text size is an eighth of the width (at least 8). breakText fits each line into the
		// width less a tenth on each side. At most four lines are drawn, starting a third of the
		// way down, and any rest of the title is left off.
		paint.setTextSize(Math.max(8, width / 8f));
		paint.setTextAlign(Paint.Align.CENTER);
		int margin = width / 10;
		float y = height / 3f;
		int start = 0;
		for (int line = 0; line < 4 && start < title.length(); line++) {
			int count = paint.breakText(title, start, title.length(), true, width - 2 * margin, null);
			if (count <= 0) {
				break;
			}
			canvas.drawText(title, start, start + count, width / 2f, y, paint);
			start += count;
			y += paint.getFontSpacing();
		}
	}
}
