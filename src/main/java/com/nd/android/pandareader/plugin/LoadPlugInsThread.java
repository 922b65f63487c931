/*
 * On a worker thread, posts 1200 (waiting shown), fetches the plug-in list and marks each entry
 * used when it is installed, then publishes it with 1000; a null or unsuccessful fetch posts 1100
 * instead.
 */
package com.nd.android.pandareader.plugin;

import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData;

import java.util.ArrayList;

/**
 * Fetches the plug-in list, marks the installed ones and tells the screen (1000, or 1100 on
 * failure).
 */
final class LoadPlugInsThread extends Thread {
	final PlugInCenterActivity activity;

	LoadPlugInsThread(PlugInCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1200);
		NdPlugInData data = NdDataHelper.getPlugInData();
		if (data == null || data.resultState != 10000 || data.entryList == null) {
			activity.handler.sendEmptyMessage(1100);
			return;
		}
		ArrayList plugIns = new ArrayList(data.entryList);
		for (int i = 0; i < plugIns.size(); i++) {
			NdPlugInData.PlugInData plugIn = (NdPlugInData.PlugInData) plugIns.get(i);
			plugIn.setUsed(PlugInUtils.isInstalled(plugIn));
		}
		// Both fields are set before 1000 is posted so the handler finds the marked list in place.
		activity.plugInData = data;
		activity.plugIns = plugIns;
		activity.handler.sendEmptyMessage(1000);
	}
}
