package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * The top-right button of the shake page opens or closes the group's page menu.
 */
final class SettingsClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	SettingsClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (ShakeShareActivity.isGroupMenuShowing(activity)) {
			ShakeShareActivity.hideGroupMenu(activity);
		} else {
			ShakeShareActivity.showGroupMenu(activity);
		}
	}
}
