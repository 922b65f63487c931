package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.view.View;

/**
 * The back button does what the back key does: the previous page of the group, else leave.
 */
final class BackClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	BackClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Activity parent = activity.getParent();
		if (activity.canGoBackInGroup() && parent instanceof ShakeShareGroup) {
			((ShakeShareGroup) parent).goBack();
		} else {
			activity.confirmExit();
		}
	}
}
