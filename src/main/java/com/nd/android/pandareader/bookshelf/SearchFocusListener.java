package com.nd.android.pandareader.bookshelf;

import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;

/**
 * The search box gaining focus shows the search button; losing it hides the keyboard and brings
 * the sort options back.
 */
final class SearchFocusListener implements View.OnFocusChangeListener {
	private final BookShelfActivity activity;
	private final View panel;

	SearchFocusListener(BookShelfActivity activity, View panel) {
		this.activity = activity;
		this.panel = panel;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			BookShelfActivity.hideSearchPanel(activity, panel);
		} else {
			AppUtils.hideSoftInput(view);
			BookShelfActivity.openSearchPanel(activity, panel, false);
		}
	}
}
