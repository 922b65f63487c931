package com.nd.android.pandareader.setting.color;

import android.view.View;

/**
 * Shows the next page of the gallery; nothing happens on the last page.
 */
final class NextPageClickListener implements View.OnClickListener {
	final ColorSchemeManager manager;

	NextPageClickListener(ColorSchemeManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View view) {
		if (manager.page < manager.pageCount) {
			manager.page++;
			manager.handler.sendEmptyMessage(0);
		}
	}
}
