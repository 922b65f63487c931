package com.nd.android.pandareader.common.widget.PagedView;

/**
 * Told which page a PagedView shows after the page changed.
 */
public interface PageListener {
	void onPageChanged(int page);
}
