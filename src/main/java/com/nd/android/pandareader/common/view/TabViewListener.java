package com.nd.android.pandareader.common.view;

/**
 * Told when the home side menu (ShelfPanel) has opened.
 */
public interface TabViewListener {
	void onMenuOpened();
}
