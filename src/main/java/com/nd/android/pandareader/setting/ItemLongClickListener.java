/*
 * Forwards a long press on a row view to the theme's list long-click listener and returns its
 * result. The position comes from the view's Integer tag, or is 0 when the view has no tag.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
	final SettingTheme theme;

	ItemLongClickListener(SettingTheme setting) {
		theme = setting;
	}

	@Override
	public boolean onLongClick(View v) {
		int position = 0;
		if (v.getTag() != null) {
			position = (Integer) v.getTag();
		}
		return theme.itemLongClickListener.onItemLongClick(theme.schemeListView, v, position, 0);
	}

}
