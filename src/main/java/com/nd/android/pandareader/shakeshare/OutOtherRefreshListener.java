package com.nd.android.pandareader.shakeshare;

/**
 * Pulling the books I received down loads their first page again.
 */
final class OutOtherRefreshListener implements ListRefreshListener {
	final ShakeShareActivity activity;

	OutOtherRefreshListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		ShakeShareActivity.loadShareOutListQuietly(activity, 1, false);
	}
}
