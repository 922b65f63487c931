package com.nd.android.pandareader.common.guide;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * A wizard on screen: the activity that shows it, its popup and the listener told when it is
 * closed.
 */
final class ActiveWizard {
	final Activity activity;
	final GuideType type;
	final PopupWindow window;
	final GuideListener listener;

	ActiveWizard(Activity activity, GuideType type, PopupWindow window, GuideListener listener) {
		this.activity = activity;
		this.type = type;
		this.window = window;
		this.listener = listener;
	}

	/** True once the popup is gone (or was never made). */
	boolean isDismissed() {
		return window == null || !window.isShowing();
	}
}
