package com.nd.android.pandareader.setting;

/**
 * Posts message 0 to the scheme manager's update handler after a radio selection was applied.
 */
final class SchemeSelectDoneThread extends Thread {
	final SchemeRadioClickListener clickListener;

	SchemeSelectDoneThread(SchemeRadioClickListener listener) {
		clickListener = listener;
	}

	@Override
	public final void run() {
		clickListener.adapter.manager.updateHandler.sendEmptyMessage(0);
	}
}
