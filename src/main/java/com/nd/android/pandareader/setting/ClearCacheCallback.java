/*
 * Progress listener for cache clearing. Each onProgress adds its amount to a shared static count,
 * turns that into a percentage of the static total, and posts it to the UI thread. onStart
 * finishes the activity.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.misc.help.ProgressListener;

final class ClearCacheCallback implements ProgressListener {

	final ClearCacheActivity activity;

	ClearCacheCallback(ClearCacheActivity clearcacheactivity) {
		activity = clearcacheactivity;
	}

	@Override
	public void onProgress(long l) {
		ClearCacheActivity.cacheFileCount += l;
		// Example: a count of 30 against a total of 120 gives 25. A cacheSize of zero throws
		// ArithmeticException.
		int i = (int) ((100L * ClearCacheActivity.cacheFileCount) / ClearCacheActivity.cacheSize);
		// Capped because the count can pass the total.
		if (i >= 100) {
			i = 100;
		}
		activity.runOnUiThread(new ClearProgressRunnable(this, i));
	}

	@Override
	public void onStart() {
		activity.finish();
	}
}
