/*
 * Switches the settings hub to its other tab on a click by passing that tab's view id to
 * Setting.selectTab, ignoring the clicked view.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Other tab button of the settings hub.
 */
final class OtherTabListener implements View.OnClickListener {
	final Setting setting;

	OtherTabListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(View view) {
		setting.selectTab(R.id.setting_view_teb_other);
	}
}
