/*
 * Confirms the scroll-style dialog by applying the style and starting auto-scroll.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class ConfirmSettingListener implements
		android.content.DialogInterface.OnClickListener {
	final TextViewerActivity activity;
	ConfirmSettingListener(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// The chosen scrollStyle is applied only in turn-page mode 0. Any other mode forces style
		// 3 whatever item was picked.
		if (activity.settings.getTurnPageMode() == 0)
			activity.settings.setScrollStyle(activity.scrollStyle);
		else
			activity.settings.setScrollStyle(3);
		dialoginterface.dismiss();
		activity.showScrollToast(true);
		activity.autoScrollEnabled = true;
		activity.startLoadingThread();
		// The scroller may not exist yet; when present it is made inactive after the loading
		// thread starts.
		if (activity.autoScroller != null)
			activity.autoScroller.setActive(false);
	}
}
