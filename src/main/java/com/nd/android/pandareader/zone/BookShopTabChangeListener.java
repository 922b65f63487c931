/*
 * On a tab change, refreshes the activity's back button first and then switches the activity to
 * the new tab index.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.OnTabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

final class BookShopTabChangeListener implements OnTabChangeListener {
	final BookShopActivity activity;
	BookShopTabChangeListener(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(TabGroup tabGroup, int index) {
		this.activity.updateBackButton();
		this.activity.switchTab(index);
	}
}
