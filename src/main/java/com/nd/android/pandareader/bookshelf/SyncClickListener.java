package com.nd.android.pandareader.bookshelf;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

/**
 * The shelf's sync button: without a signed-in user the login screen opens first (request 123,
 * after which the button is clicked again); with one, the cloud shelf sync starts.
 */
final class SyncClickListener implements View.OnClickListener {
	private final BookShelfActivity activity;

	SyncClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (!SessionManager.hasUser()) {
			activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 123);
			return;
		}
		activity.startSync();
		if (activity.syncLabel != null) {
			activity.syncLabel.refresh();
		}
	}
}
