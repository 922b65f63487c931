/*
 * Runs the plug-in center's UI steps on the main thread for the codes its worker threads post, and
 * drops every message once the activity is finishing.
 */
package com.nd.android.pandareader.plugin;

import android.os.Handler;
import android.os.Message;

/**
 * 1000: the list arrived; 1100: it could not be loaded; 1200: loading started; 1300: loading
 * over.
 */
final class PlugInCenterHandler extends Handler {
	final PlugInCenterActivity activity;

	PlugInCenterHandler(PlugInCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Keeps late results from touching the views of a closing screen.
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 1000:
			PlugInCenterActivity.showPlugInList(activity);
			break;
		case 1100:
			PlugInCenterActivity.showErrorPage(activity);
			break;
		case 1200:
			activity.showWaiting(0);
			break;
		case 1300:
			activity.hideWaiting();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
