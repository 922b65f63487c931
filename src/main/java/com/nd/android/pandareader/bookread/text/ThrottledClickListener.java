/*
 * Submits a reward on click at most once per 5000 ms, tracked by the controller's coinSubmitTime.
 * For example, a second tap 3 seconds after the first is ignored, and the analytics event is
 * logged only for accepted taps.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.AppConstants;

final class ThrottledClickListener implements View.OnClickListener {

	final ReadPanelController owner;

	ThrottledClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		if (System.currentTimeMillis() - owner.coinSubmitTime >= 5000) {
			owner.coinSubmitTime = System.currentTimeMillis();
			AppConstants.onEvent(owner.activity,
					AppConstants.EVENT_SIGN_CLICK,
					AppConstants.PARAM_SIGN);
			owner.submitReward();
		}
	}
}
