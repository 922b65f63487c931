/*
 * Shows a rename dialog for a shelf cell's book. show reads the BookShelfItemTag on the cell's
 * cover and fills an edit box with the title from FirstRunChecker.getTitle. It closes any dialog
 * still open and shows a new one. OK passes the cell and the text to renameBook and refreshes the
 * page only when that returns true.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

/**
 * Renames a book in edit mode: a box with its title (without the extension, which the book
 * keeps); OK renames it through BookShelfActivity.renameBook.
 */
final class MenuPanelListener implements MenuPanel {
	private final BookShelfActivity activity;
	/**
	 * The dialog now held, or null when none, so hide and isShowing also work before any show.
	 */
	private Dialog dialog;

	MenuPanelListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void show(final View shelfItem) {
		Object tag = shelfItem.findViewById(R.id.shelf_cover).getTag();
		// A cover without a BookShelfItemTag gets no dialog.
		if (!(tag instanceof BookShelfItemTag)) {
			return;
		}
		File file = ((BookShelfItemTag) tag).getFile();
		final EditText box = new EditText(activity);
		box.setSingleLine(true);
		box.setText(FirstRunChecker.getTitle(file.getName()));
		box.setSelection(box.getText().length());
		// Any earlier dialog is dismissed before a new one is made, so only one rename dialog is
		// held.
		hide();
		dialog = new DialogBuilder(activity).setTitle(R.string.shelf_rename_title).setView(box)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (BookShelfActivity.renameBook(activity, shelfItem, box.getText().toString())) {
							activity.refreshCurrentPage();
						}
						d.dismiss();
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	@Override
	public final void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	@Override
	public final boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
