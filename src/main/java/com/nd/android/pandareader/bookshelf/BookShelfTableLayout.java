package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TableLayout;

/**
 * One page of the shelf grid: rowCount rows of cells, of which the first itemCount show books. In
 * edit mode it knows the image view the dragged book is drawn into.
 */
public class BookShelfTableLayout extends TableLayout {
	private int rowCount;
	private int itemCount;
	private ImageView dragView;

	public BookShelfTableLayout(Context context) {
		super(context);
	}

	public BookShelfTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Forgets the counts and the drag view before the page is filled again. */
	public final void reset() {
		rowCount = 0;
		itemCount = 0;
		dragView = null;
	}

	public final void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public final int getRowCount() {
		return rowCount;
	}

	public final void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public final int getItemCount() {
		return itemCount;
	}

	public final void setDragView(ImageView dragView) {
		this.dragView = dragView;
	}

	public final ImageView getDragView() {
		return dragView;
	}
}
