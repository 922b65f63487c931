/*
 * Keeps the manager's selectedPosition in step with the grid's selection: the selected index, or
 * -1 when nothing is selected.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;
import android.widget.AdapterView;

final class BackgroundSelectListener implements AdapterView.OnItemSelectedListener {
	final BackgroundManager manager;

	BackgroundSelectListener(BackgroundManager backgroundManager) {
		manager = backgroundManager;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		manager.selectedPosition = position;
	}
	@Override
	public final void onNothingSelected(AdapterView parent) {
		manager.selectedPosition = -1;
	}
}
