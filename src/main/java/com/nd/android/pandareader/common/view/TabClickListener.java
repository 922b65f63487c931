package com.nd.android.pandareader.common.view;

import android.view.View;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * Click on a tab of a TabGroup: the view id is the tab index. A new tab moves the thumb, becomes
 * the selection (unless it is disabled) and is reported to the tab listener; the selected tab
 * clicked again is reported to the page listener.
 */
final class TabClickListener implements View.OnClickListener {
	final TabGroup tabGroup;

	TabClickListener(TabGroup tabGroup) {
		this.tabGroup = tabGroup;
	}

	@Override
	public void onClick(View v) {
		int index = TabGroup.toTabIndex(v.getId());
		Logger.debug("tab clicked: " + index);
		if (index == tabGroup.currentPosition && tabGroup.selectedIndex == index) {
			if (tabGroup.pageListener != null) {
				tabGroup.pageListener.onTabClicked(tabGroup, index);
			}
			return;
		}
		tabGroup.moveThumbTo(index);
		if (!tabGroup.isTabDisabled(index)) {
			tabGroup.selectedIndex = index;
		}
		if (tabGroup.tabListener != null) {
			tabGroup.tabListener.onTabChanged(tabGroup, index);
		}
	}
}
