package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.PagedView.PageListener;

/**
 * The end-of-book pager moved: the tab of the page shown is highlighted.
 */
final class PageListenerImpl implements PageListener {
	final TextViewerActivity activity;

	PageListenerImpl(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageChanged(int page) {
		activity.updateEndTabs(page);
	}
}
