package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

import java.util.List;

/**
 * After the server's message was read, goes on with its per-file answers.
 */
final class MessageConfirmListener implements DialogInterface.OnClickListener {
	final ShakeShareActivity activity;
	private final List items;

	MessageConfirmListener(ShakeShareActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ShakeShareActivity.handleShareList(activity, items);
	}
}
