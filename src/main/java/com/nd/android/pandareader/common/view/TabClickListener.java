package com.nd.android.pandareader.common.view;

import android.view.View;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * Click on a tab of a TabGroup: the view id is the tab index. A new tab moves the thumb, becomes
 * the selection (unless it is disabled) and is reported to the tab listener (the group's first
 * choice as its set-up); the selected tab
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
		// The group's first choice sets its selection up; a later one is a change.
		boolean initialized = tabGroup.currentPosition >= 0 || tabGroup.isTabDisabled(index);
		if (initialized && tabGroup.tabListener != null) {
			tabGroup.tabListener.onChanging(tabGroup, index);
		}
		tabGroup.moveThumbTo(index);
		if (!tabGroup.isTabDisabled(index)) {
			tabGroup.selectedIndex = index;
		}
		if (tabGroup.tabListener != null) {
			if (initialized) {
				tabGroup.tabListener.onTabChanged(tabGroup, index);
			} else {
				tabGroup.tabListener.onInitialized(tabGroup);
			}
		}
	}
}
