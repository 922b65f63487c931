package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

/**
 * Upload news on the UI thread: 0 redraws the list (obj is the file that changed), 1 means file
 * arg1 is finished so the next one starts (and after the last my shares are loaded again), 2 tries
 * file arg1 again as attempt arg2.
 */
final class UploadHandler extends Handler {
	final ShakeShareActivity activity;

	UploadHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.getShareOutAdapter().notifyDataSetChanged();
			if (msg.arg1 + 1 < activity.outFileList.size()) {
				activity.uploadFile(msg.arg1 + 1, 0);
			} else {
				ShakeShareActivity.loadShareInListQuietly(activity, 1, false, true, activity.inPageNumber);
			}
			break;
		case 2:
			activity.uploadFile(msg.arg1, msg.arg2);
			break;
		default:
			activity.getShareOutAdapter().notifyDataSetChanged();
			break;
		}
	}
}
