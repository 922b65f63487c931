package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.PageTurnListener;

/**
 * The auto page-turn panel's stop ends auto turning.
 */
final class PageTurnCallback implements PageTurnListener {
	final TextViewerActivity activity;

	PageTurnCallback(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStop() {
		activity.stopAutoTurn(false);
		activity.showScrollToast(false);
	}
}
