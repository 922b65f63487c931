package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.VisibilityListener;

/**
 * While the brightness panel shows, taps on the page go to nothing.
 */
final class BrightnessVisibilityListener implements VisibilityListener {
	final TextViewerActivity activity;

	BrightnessVisibilityListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShow() {
		if (activity.textDraw != null) {
			activity.textDraw.setPopupShowing(true);
		}
	}

	@Override
	public final void onHide() {
		if (activity.textDraw != null) {
			activity.textDraw.setPopupShowing(false);
		}
	}
}
