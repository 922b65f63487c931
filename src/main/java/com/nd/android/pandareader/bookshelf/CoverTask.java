/*
 * Runs on CoverLoader's worker thread and builds the bitmap there. It then posts the bitmap to the
 * UI thread, where the cover view's tag is checked again because the cell may have been rebound to
 * another file in the meantime. A folder's cover is a two-by-two grid of small book covers drawn
 * on a plain background, sized like the default cover.
 */
package com.nd.android.pandareader.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads one cover for the cell of bookFile: a book's cached cover, or for a folder a cover showing
 * the covers of up to four books inside it. The result is set only if the view still shows the
 * same file.
 */
final class CoverTask implements Runnable {
	private final BookShelfActivity activity;
	private final File bookFile;
	private final String folderPath;
	private final ImageView coverView;

	CoverTask(BookShelfActivity activity, File bookFile, String folderPath, ImageView coverView) {
		this.activity = activity;
		this.bookFile = bookFile;
		this.folderPath = folderPath;
		this.coverView = coverView;
	}

	final File getFile() {
		return bookFile;
	}

	final String getFolderPath() {
		return folderPath;
	}

	@Override
	public final void run() {
		final Bitmap bitmap = bookFile.isDirectory() ? folderCover() : BookCoverCache.getInstance().getCover(
				bookFile.getAbsolutePath());
		// With no cover, nothing is posted and the view keeps its current image.
		if (bitmap == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Object tag = coverView.getTag();
				if (tag instanceof BookShelfItemTag && bookFile.equals(((BookShelfItemTag) tag).getFile())) {
					coverView.setImageBitmap(bitmap);
					coverView.invalidate();
				}
			}
		});
	}

	private Bitmap folderCover() {
		Drawable frame = BookCoverCache.getInstance().getDefaultCover(null);
		// Clamped to at least one pixel because createBitmap rejects zero sizes, and a drawable
		// may report -1 when it has no intrinsic size.
		int width = Math.max(1, frame.getIntrinsicWidth());
		int height = Math.max(1, frame.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFE8E0D0);
		File[] books = bookFile.listFiles(BookShelfManager.getDisplayFilter());
		int count = 0;
		for (int i = 0; books != null && i < books.length && count < 4; i++) {
			// Subfolders are skipped and take no slot.
			if (!books[i].isFile()) {
				continue;
			}
			int cellWidth = width / 2;
			int cellHeight = height / 2;
			Bitmap cover = BookCoverCache.getInstance().getCover(books[i].getAbsolutePath(),
					FirstRunChecker.getTitle(books[i].getName()), cellWidth - 4, cellHeight - 4);
			// Slots fill left to right, then top to bottom, each with a 2-pixel margin: with a
			// 100x140 frame, count 3 draws a 46x66 cover at (52, 72).
			canvas.drawBitmap(cover, (count % 2) * cellWidth + 2, (count / 2) * cellHeight + 2, null);
			count++;
		}
		return bitmap;
	}
}
