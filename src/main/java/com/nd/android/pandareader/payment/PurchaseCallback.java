package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.common.ResultMessage;

/**
 * Told by the purchase and download tasks: onDownloadReady for each item whose file may be
 * fetched now (on the task's thread), onResult once with the outcome (on the main thread).
 */
interface PurchaseCallback {
	void onResult(ResultMessage result);

	void onDownloadReady(String downloadUrl, String title, int fileType);
}
