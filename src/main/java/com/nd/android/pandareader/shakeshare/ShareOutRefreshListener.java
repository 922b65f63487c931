package com.nd.android.pandareader.shakeshare;

/**
 * Pulling my shares down loads their first page again.
 */
final class ShareOutRefreshListener implements ListRefreshListener {
	final ShakeShareActivity activity;

	ShareOutRefreshListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		ShakeShareActivity.loadShareInListQuietly(activity, 1, false, false, -1);
	}
}
