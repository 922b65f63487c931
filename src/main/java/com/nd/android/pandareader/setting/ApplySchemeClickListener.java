/*
 * Click handler that shows the waiting indicator and then applies one saved scheme on a worker
 * thread, so the clicked view's id must be that scheme's index.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * 应用方案的响应事件
 */
final class ApplySchemeClickListener implements View.OnClickListener {
	final SchemeManager manager;

	ApplySchemeClickListener(SchemeManager schemeManager) {
		manager = schemeManager;
	}

	/*
	 * 应用选中的方案
	 */
	@Override
	public final void onClick(View view) {
		// The view id is used directly as the index into the manager's scheme arrays.
		int position = view.getId();
		manager.showWaiting(0);
		new ApplySchemeThread(this, position).start();
	}
}
