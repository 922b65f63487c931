/*
 * Grid click handler that stores the tapped background in the shared settings and closes the
 * picker; image items set mode 1 with the asset path, colour items set mode 2 with the colour.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;
import android.widget.AdapterView;

final class BackgroundItemClickListener implements AdapterView.OnItemClickListener {
	final BackgroundManager manager;

	BackgroundItemClickListener(BackgroundManager backgroundManager) {
		manager = backgroundManager;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// position is looked up in pageItems, so that array must already hold an item at this
		// index when the grid is clicked.
		BackgroundItem background = manager.pageItems[position];
		if(background.getType() == BackgroundItem.TYPE_IMAGE) {
			manager.settings.setBackgroundMode(1);
			manager.settings.setBackgroundImage(background.getPath());
		}
		else {
			manager.settings.setBackgroundMode(2);
			manager.settings.setBackgroundColor(background.getColor());
		}

		manager.finish();
		manager.finish();
	}
}
