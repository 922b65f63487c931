/*
 * Click handler that shows the waiting indicator and starts a worker thread that fetches the
 * schemes from the scheme repository.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class CheckSchemeClickListener implements View.OnClickListener {
	final SchemeManager manager;

	CheckSchemeClickListener(SchemeManager schemeManager) {
		manager = schemeManager;
	}

	@Override
	public final void onClick(View view) {
		manager.showWaiting(0);
		new CheckSchemeThread(this).start();
	}
}
