package com.nd.android.pandareader.zone;

import java.util.TimerTask;

/**
 * Run by AdManager's timer: checks for a new ad package.
 */
final class AdUpdateTask extends TimerTask {
	@Override
	public final void run() {
		AdManager.checkAdUpdate();
	}
}
