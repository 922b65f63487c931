package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Accepts the agreement once for good and goes on to the shake page.
 */
final class AgreeClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	AgreeClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ShakeShareGroup.setGroupReady();
		activity.showInitPage();
	}
}
