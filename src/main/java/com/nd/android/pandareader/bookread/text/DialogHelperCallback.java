package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.DialogHelperListener;

/**
 * The text area changed size with the full-screen mode: the page is laid out again.
 */
final class DialogHelperCallback implements DialogHelperListener {
	final TextViewerActivity activity;

	DialogHelperCallback(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDisplayChanged(boolean fullScreen) {
		if (activity.textDraw != null) {
			activity.textDraw.reload();
		}
	}
}
