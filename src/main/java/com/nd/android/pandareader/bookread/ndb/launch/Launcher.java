package com.nd.android.pandareader.bookread.ndb.launch;

import android.app.Activity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

/**
 * Starts work that needs the network. The listener gets Boolean.TRUE when the network is up;
 * otherwise the user is told and the listener gets Boolean.FALSE.
 */
public final class Launcher {

	private Launcher() {
	}

	public static void launch(Activity activity, PageListener listener) {
		boolean available = DownloadManager.isNetworkAvailable();
		if (!available) {
			ToastUtil.show(R.string.network_error);
		}
		if (listener != null) {
			listener.onSuccess(Boolean.valueOf(available));
		}
	}
}
