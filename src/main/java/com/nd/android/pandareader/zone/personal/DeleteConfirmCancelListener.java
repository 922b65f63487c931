package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;

/**
 * Cancel on the confirmation of a favourite's delete or of clearing the tab: nothing is deleted.
 */
final class DeleteConfirmCancelListener implements DialogInterface.OnClickListener {
	final MenuItemClickListener owner;

	DeleteConfirmCancelListener(MenuItemClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
