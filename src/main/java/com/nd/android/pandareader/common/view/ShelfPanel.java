package com.nd.android.pandareader.common.view;

import android.view.View;

/**
 * The home side menu: the menu panel lies on the right under the main panel; opening slides the
 * main panel left by the menu's width, closing slides it back. A closed menu is invisible but
 * laid out, so its rows are in place when it opens (the menu hint points at them).
 */
public final class ShelfPanel {
	private final View mainPanel;
	private final View menuPanel;
	private boolean open;
	private TabViewListener listener;

	public ShelfPanel(View mainPanel, View menuPanel) {
		this.mainPanel = mainPanel;
		this.menuPanel = menuPanel;
		this.menuPanel.setVisibility(View.INVISIBLE);
	}

	public void setListener(TabViewListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Opens a closed menu or closes an open one; withAnim slides instead of jumping. Returns
	 * whether the menu is open afterwards.
	 */
	public boolean toggle(boolean withAnim) {
		open = !open;
		int width = menuPanel.getLayoutParams() != null && menuPanel.getLayoutParams().width > 0
				? menuPanel.getLayoutParams().width : menuPanel.getWidth();
		float target = open ? -width : 0;
		if (open) {
			menuPanel.setVisibility(View.VISIBLE);
		}
		if (withAnim) {
			mainPanel.animate().translationX(target).setDuration(200L).start();
		} else {
			mainPanel.setTranslationX(target);
		}
		if (!open) {
			menuPanel.setVisibility(View.INVISIBLE);
		} else if (listener != null) {
			listener.onMenuOpened();
		}
		return open;
	}
}
