/*
 * Turns messages from the detail screen's worker threads and download listener into UI work on the
 * main thread, ignoring all of them once the activity is finishing.
 */
package com.nd.android.pandareader.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * 2000: show the detail; 2100: error page; 1300: state changed (installed or removed); 1400:
 * install now; 1500: progress in arg1; 1600: a download finished (obj is its DownloadData).
 */
final class PlugInDetailHandler extends Handler {
	final PlugInDetailActivity activity;

	PlugInDetailHandler(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 2000:
			PlugInDetailActivity.showDetail(activity);
			break;
		case 2100:
			PlugInDetailActivity.showErrorPage(activity);
			break;
		case 1300:
			activity.refreshState();
			break;
		case 1400:
			PlugInDetailActivity.install(activity);
			break;
		case 1500:
			((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress(msg.arg1);
			break;
		case 1600:
			// DetailDownloadListener posts 1600 with the DownloadData it matched, so the cast
			// holds for that sender.
			activity.handleDownloaded((DownloadData) msg.obj);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
