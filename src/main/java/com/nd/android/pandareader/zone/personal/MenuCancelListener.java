package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;

/**
 * Cancel on the favorite row's menu: nothing is done to the favorite.
 */
final class MenuCancelListener implements DialogInterface.OnClickListener {
	final ItemLongClickListener owner;

	MenuCancelListener(ItemLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
