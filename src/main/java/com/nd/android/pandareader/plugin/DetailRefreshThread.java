package com.nd.android.pandareader.plugin;

/**
 * Checks again, off the main thread, whether the shown plug-in is installed; a change is sent
 * to the screen (1300).
 */
final class DetailRefreshThread extends Thread {
	final PlugInDetailActivity activity;

	DetailRefreshThread(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.plugIn == null) {
			return;
		}
		boolean used = PlugInUtils.isInstalled(activity.plugIn);
		if (used != activity.plugIn.isUsed()) {
			activity.handler.sendEmptyMessage(1300);
		}
	}
}
