/*
 * Looks up the detail screen's plug-in in a fresh fetch of the plug-in list on a worker thread,
 * storing it in activity.plugIn before posting 2000, or posting 2100 when the fetch fails or
 * nothing matches.
 */
package com.nd.android.pandareader.plugin;

import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData;

/**
 * Fetches the plug-in named by the "plugin_id" extra and shows it (2000), or the error page
 * (2100).
 */
final class LoadDetailThread extends Thread {
	final PlugInDetailActivity activity;

	LoadDetailThread(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String id = activity.intent.getStringExtra("plugin_id");
		NdPlugInData data = NdDataHelper.getPlugInData();
		if (data != null && data.resultState == 10000 && data.entryList != null) {
			for (Object o : data.entryList) {
				NdPlugInData.PlugInData plugIn = (NdPlugInData.PlugInData) o;
				// Without a plugin_id the first entry is taken.
				if (id == null || id.equals(plugIn.getPackageName())) {
					activity.plugIn = plugIn;
					activity.handler.sendEmptyMessage(2000);
					return;
				}
			}
		}
		activity.handler.sendEmptyMessage(2100);
	}
}
