/*
 * Runs deferred home-screen work by message code. 1100 builds the menu, the views and the sliding
 * shelf panel, first starting the shelf guide when needed. 1101 selects the first tab, 1102 closes
 * an open menu panel, and 1103 shows the shelf wizard with the guide listener.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.AppFeatures;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.common.guide.ShelfGuideActivity;
import com.nd.android.pandareader.common.guide.ShelfGuidePrefs;
import com.nd.android.pandareader.common.guide.WizardManager;
import com.nd.android.pandareader.common.view.ShelfPanel;
import com.nd.android.pandareader_rmjdmm.R;

final class HomeHandler extends Handler {

	final Pandareader activity;

	HomeHandler(final Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message message) {

		if (1100 == message.what) {
			if (AppFeatures.getInstance().isEnabled()) {
				if (ShelfGuidePrefs.getInstance().needsGuide()) {
					// The guide opens only when the feature is enabled and its prefs say it is
					// still needed. Request code 1220 tags its result.
					activity.startActivityForResult(new Intent(activity, ShelfGuideActivity.class), 1220);
				}
			}

			// The menu items and style come first: initViews binds them to the menu list.
			Pandareader.initMenu(activity);
			Pandareader.initViews(activity);

			// The panel pairs the main and menu views and reports to viewListener. It exists only
			// after message 1100, so later messages must check it for null.
			activity.shelfPanel = new ShelfPanel(
					activity.findViewById(R.id.panel_main),
					activity.findViewById(R.id.panel_menu));
			activity.shelfPanel.setListener(activity.viewListener);
		} else if (1101 == message.what) {

			if (null != activity.tabGroup) {
				activity.tabGroup.selectTab(0);
			}
		} else if (1102 == message.what) {

			// Acts only while menuOpen is set and the panel exists, so the message is harmless
			// before setup or when the menu is already closed.
			if (activity.menuOpen && null != activity.shelfPanel) {
				activity.shelfPanel.toggle(false);
			}
		} else if (1103 == message.what) {
			WizardManager.showWithCallback(Pandareader.instance,
					GuideType.shelf, activity.guideListener);
		}
	}
}
