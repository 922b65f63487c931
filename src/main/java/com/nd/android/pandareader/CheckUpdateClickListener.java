package com.nd.android.pandareader;

import android.view.View;

import com.nd.android.pandareader.misc.SoftUpdateChecker;

/**
 * Asks the version service for a newer release while the waiting view is up.
 */
final class CheckUpdateClickListener implements View.OnClickListener {
	final BaseActivity activity;

	CheckUpdateClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoftUpdateChecker.checkUpdateWithWaiting(activity);
	}
}
