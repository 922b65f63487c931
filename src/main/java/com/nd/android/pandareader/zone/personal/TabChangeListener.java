/*
 * Maps the tab group's checked index 0 to 3 onto the owner's tab value 1 to 4, clears the cached
 * ndFavoriteData and calls resetTabPanel. Any other index leaves the owner unchanged.
 */
package com.nd.android.pandareader.zone.personal;

import com.nd.android.pandareader.common.view.OnTabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

class TabChangeListener implements OnTabChangeListener {

	final FavoriteMetaDetail owner;

	TabChangeListener(FavoriteMetaDetail _owner) {
		owner = _owner;
	}

	@Override
	public void onTabChanged(TabGroup group, int checkId) {
		// Example: checkId 2 sets tab to 3 before the panel is reset.
		switch (checkId) {
		case 0:
			owner.tab = 1;
			owner.ndFavoriteData = null;
			owner.resetTabPanel();
			break;
		case 1:
			owner.tab = 2;
			owner.ndFavoriteData = null;
			owner.resetTabPanel();
			break;
		case 2:
			owner.tab = 3;
			owner.ndFavoriteData = null;
			owner.resetTabPanel();
			break;
		case 3:
			owner.tab = 4;
			owner.ndFavoriteData = null;
			owner.resetTabPanel();
			break;
		}
	}
}
