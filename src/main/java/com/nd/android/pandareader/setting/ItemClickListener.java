/*
 * Forwards a click on a row view to the theme's list click listener. The position comes from the
 * view's Integer tag, and an untagged view counts as 0.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	final SettingTheme theme;

	ItemClickListener(SettingTheme setting) {
		theme = setting;
	}

	@Override
	public void onClick(View v) {
		int position = 0;
		if (v.getTag() != null) {
			position = (Integer) v.getTag();
		}
		theme.itemClickListener.onItemClick(theme.schemeListView, v, position, 0);
	}

}
