/*
 * Click listener shared by the plug-in detail screen's views. Back finishes the activity and the
 * uninstall button calls uninstall. Both the install button and the progress bar call install, so
 * tapping the progress bar runs the install steps again.
 */
package com.nd.android.pandareader.plugin;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

final class DetailClickListener implements View.OnClickListener {
	final PlugInDetailActivity activity;

	DetailClickListener(PlugInDetailActivity plugInDetailActivity) {
		this.activity = plugInDetailActivity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_back:
				activity.finish();
				break;

			case R.id.btn_install:
			case R.id.pgb_installing:
				PlugInDetailActivity.install(activity);
				break;

			case R.id.btn_uninstall:
				PlugInDetailActivity.uninstall(activity);
				break;
		}
	}
}
