package com.nd.android.pandareader.bookshelf;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.nd.android.pandareader.misc.AppUtils;

/**
 * The size of the shelf grid for the screen: three books a row, as many rows of ROW_HEIGHT_DIP as
 * fit between the top bar, the page dots and the tab bar (at least one), and the number of lines
 * a book name may take.
 */
final class BookShelfLayoutHelper {
	private static final int COLUMNS = 3;
	private static final float ROW_HEIGHT_DIP = 130.0F;
	/** Top bar, page dots and tab bar. */
	private static final float RESERVED_DIP = 48.0F + 20.0F + 56.0F;

	private final int rowHeight;
	private final int rowCount;

	BookShelfLayoutHelper(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		rowHeight = AppUtils.dipToPx(ROW_HEIGHT_DIP);
		int available = metrics.heightPixels - AppUtils.dipToPx(RESERVED_DIP);
		rowCount = Math.max(1, available / rowHeight);
	}

	final int getColumnCount() {
		return COLUMNS;
	}

	final int getRowCount() {
		return rowCount;
	}

	final int getRowHeight() {
		return rowHeight;
	}

	/** Lines of a book name under its cover. */
	final int getNameStyle() {
		return 2;
	}
}
