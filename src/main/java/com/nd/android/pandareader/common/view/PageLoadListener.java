package com.nd.android.pandareader.common.view;

/**
 * Told by a web view client about its page loads. shouldOverrideUrl returns true when the
 * listener took the URL, so the web view does not load it.
 */
public interface PageLoadListener {
	void showLoading();

	void hideLoading();

	/**
	 * A load failed and the page is back to its error state.
	 */
	void onPageReset();

	boolean shouldOverrideUrl(String url);
}
