/*
 * Click handler that shows the waiting indicator and deletes, on a worker thread, the scheme whose
 * list index is the clicked view's id.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * 删除主题的事件响应监听
 */
final class DeleteSchemeClickListener implements View.OnClickListener {
	final SchemeManager manager;

	DeleteSchemeClickListener(SchemeManager schemeManager) {
		manager = schemeManager;
	}

	@Override
	public final void onClick(View view) {
		int position = view.getId();
		manager.showWaiting(0);
		new DeleteSchemeFilesThread(this, position).start();
	}
}
