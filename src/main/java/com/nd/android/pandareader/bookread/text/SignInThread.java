package com.nd.android.pandareader.bookread.text;

/**
 * Runs after the login check of signing in: asks the sign handler to fetch today's sign state
 * (what 1000), which then offers the sign.
 */
final class SignInThread extends Thread {
	final ReadPanelController controller;

	SignInThread(ReadPanelController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.signHandler.sendEmptyMessage(1000);
	}
}
