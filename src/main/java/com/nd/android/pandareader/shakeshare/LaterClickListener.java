package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Leaves without accepting the agreement; it is asked again next time.
 */
final class LaterClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	LaterClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
