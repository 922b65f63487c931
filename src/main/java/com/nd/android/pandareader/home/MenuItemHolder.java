/*
 * Holds the label view of one side-menu row together with its MenuAdapter.
 */
package com.nd.android.pandareader.home;

import android.widget.TextView;

public final class MenuItemHolder {
	
	public TextView label;
	
	final MenuAdapter owner;
	
	public MenuItemHolder(MenuAdapter owner, TextView label) {
		super();
		this.owner = owner;
		this.label = label;
	}
	   
	
	
}
