package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.PageTurnListener;

/**
 * The auto page-turn panel's stop ends auto turning; a new speed is taken up by the running turn.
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

	@Override
	public final void onSpeedChanged() {
		TextViewerActivity.markLoading(activity);
	}
}
