/*
 * Toggles whether one book from a shake is picked. It keeps the row's select view in step with the
 * book and lets the page refresh its add button.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Picks or unpicks one of the books a shake brought.
 */
final class RandomBookClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;
	private final View selectView;
	private final ShareInBook book;

	RandomBookClickListener(ShakeShareActivity activity, View selectView, ShareInBook book) {
		this.activity = activity;
		this.selectView = selectView;
		this.book = book;
	}

	@Override
	public final void onClick(View view) {
		book.setSelected(!book.isSelected());
		// Reads the flag back after flipping it, so the view always shows the book's stored state.
		selectView.setSelected(book.isSelected());
		// Called after every toggle, so the button reflects the picks that now exist.
		activity.updateAddButtonState();
	}
}
