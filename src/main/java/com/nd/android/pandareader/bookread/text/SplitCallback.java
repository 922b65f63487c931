package com.nd.android.pandareader.bookread.text;

/**
 * What a client of SmartSplitChapter is told: the percent done, and the end of the split with the
 * request code it was bound with.
 */
interface SplitCallback {
	void onProgress(int percent);

	void onComplete(int requestCode);
}
