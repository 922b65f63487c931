/*
 * Reacts to tab clicks: tab 5 while no search was requested jumps back to tab 0, and any other
 * click reloads the web view; the back button is refreshed either way.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.OnPageChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

final class BookShopTabListener implements OnPageChangeListener {
	final BookShopActivity activity;
	BookShopTabListener(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabClicked(TabGroup tabGroup, int seletedPage) {
		if (seletedPage == 5 && !this.activity.searchRequested)
			tabGroup.selectTab(0);
		else 
			this.activity.webView.reload();
		
		this.activity.updateBackButton();
	}
}
