/*
 * Click handler on the picker's return button that closes the background manager activity by
 * calling finish.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;

final class BackgroundCloseClickListener implements View.OnClickListener {
	final BackgroundManager manager;

	BackgroundCloseClickListener(BackgroundManager backgroundManager) {
		manager = backgroundManager;
	}

	@Override
	public final void onClick(View view) {
		manager.finish();
	}
}
