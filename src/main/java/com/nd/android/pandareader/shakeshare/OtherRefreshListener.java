package com.nd.android.pandareader.shakeshare;

/**
 * Pulling the "other" list down loads its first page again.
 */
final class OtherRefreshListener implements ListRefreshListener {
	final ShakeShareActivity activity;

	OtherRefreshListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		ShakeShareActivity.loadOtherListQuietly(activity, 1, false);
	}
}
