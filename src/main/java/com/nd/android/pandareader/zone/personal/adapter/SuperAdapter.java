/*
 * Base adapter that records the list's scroll state for subclasses to check when binding rows.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.widget.BaseAdapter;

public abstract class SuperAdapter extends BaseAdapter {

	protected int scrollState;
	
	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}
	
}
