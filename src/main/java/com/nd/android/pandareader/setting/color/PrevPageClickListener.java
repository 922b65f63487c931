package com.nd.android.pandareader.setting.color;

import android.view.View;

/**
 * Shows the previous page of the gallery; nothing happens on page 1.
 */
final class PrevPageClickListener implements View.OnClickListener {
	final ColorSchemeManager manager;

	PrevPageClickListener(ColorSchemeManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View view) {
		if (manager.page > 1) {
			manager.page--;
			manager.handler.sendEmptyMessage(0);
		}
	}
}
