/*
 * Click listener for the plug-in center's back button. It hides the waiting indicator if one is
 * showing and then finishes the activity; clicks on other views do nothing.
 */
package com.nd.android.pandareader.plugin;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

final class BackClickListener implements View.OnClickListener {
	final PlugInCenterActivity activity;

	BackClickListener(PlugInCenterActivity plugInCenterActivity) {
		this.activity = plugInCenterActivity;
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
			case R.id.common_back:
				if (activity.isWaiting()) {
					activity.hideWaiting();
				}
				activity.finish();
				break;
		}
	}
}
