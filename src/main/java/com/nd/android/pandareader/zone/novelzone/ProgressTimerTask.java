package com.nd.android.pandareader.zone.novelzone;

import java.util.TimerTask;

/**
 * Timer task that signals a load timeout to the chapter handler.
 */
final class ProgressTimerTask extends TimerTask {

	final ROChapterActivity activity;

	ProgressTimerTask(ROChapterActivity activity) {
		this.activity = activity;
	}

	/**
	 * Posts the timeout message to the chapter handler.
	 */
	@Override
	public final void run() {
		// Moves the timeout off the Timer thread. It posts what 1, the same code the loader sends
		// when no chapters load.
		if (activity.waitHandler != null) {
			activity.waitHandler.sendEmptyMessage(1);
		}
	}
}
