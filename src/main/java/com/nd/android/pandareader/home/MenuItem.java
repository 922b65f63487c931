package com.nd.android.pandareader.home;

import android.widget.AdapterView;

/**
 * An item backing the menu of {@code Pandareader}.
 * 
 */
final class MenuItem {

	/**
	 * Click listener.
	 */
	public AdapterView.OnItemClickListener clickListener;

	/**
	 * clickListener is not set by the constructor. It must be assigned before
	 * MenuItemDispatchListener forwards a click.
	 */
	final Pandareader activity;

	/**
	 * Text label.
	 */
	public String title;

	/**
	 * Leading icon.
	 */
	public int iconRes;

	public MenuItem(final Pandareader activity, final String title,
			final int iconRes) {
		this.activity = activity;
		this.title = title;
		this.iconRes = iconRes;
	}
}
