/*
 * Clearing deleteTarget means a later confirm finds no file and deletes nothing; the dialog is
 * then closed.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

/**
 * Cancels the delete of dialog 0.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
	private final BookShelfActivity activity;

	DeleteCancelListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.deleteTarget = null;
		dialog.dismiss();
	}
}
