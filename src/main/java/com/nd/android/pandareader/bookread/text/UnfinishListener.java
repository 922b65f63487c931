package com.nd.android.pandareader.bookread.text;

import java.util.ArrayList;

/**
 * Told when the scan for unfinished books starts and what it found.
 */
interface UnfinishListener {
	void onLoadStart();

	void onLoadFinish(ArrayList entries);
}
