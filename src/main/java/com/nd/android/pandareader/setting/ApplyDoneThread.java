/*
 * Background thread whose only work is to post an empty message 0 to the manager's update handler,
 * reaching it through the operation listener and its item listener.
 */
package com.nd.android.pandareader.setting;

final class ApplyDoneThread extends Thread {
	final SchemeOperationClickListener operationListener;

	ApplyDoneThread(SchemeOperationClickListener listener) {
		operationListener = listener;
	}

	@Override
	public final void run() {
		operationListener.itemListener.manager.updateHandler.sendEmptyMessage(0);
	}
}
