/*
 * Mirrors the grid's selection state into the manager's selectedIndex field on every selection
 * change; the stored value is the adapter position exactly as the grid reports it.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;

/**
 * Remembers the grid position selected on the current page; -1 when none.
 */
final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ColorSchemeManager manager;

	ItemSelectedListener(ColorSchemeManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		manager.selectedIndex = position;
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		manager.selectedIndex = -1;
	}
}
