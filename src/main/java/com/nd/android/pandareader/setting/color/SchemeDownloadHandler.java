package com.nd.android.pandareader.setting.color;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Ends a scheme download: 0 tells it is installed (it now shows in the theme tab), anything else
 * that it failed.
 */
final class SchemeDownloadHandler extends Handler {
	final ColorSchemeDownloadActivity activity;

	SchemeDownloadHandler(ColorSchemeDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.hideWaiting();
		if (msg.what == 0) {
			ToastUtil.show(R.string.colorscheme_installed);
		} else {
			ToastUtil.show(R.string.download_fail);
		}
	}
}
