/*
 * Scheduled by handleAction 2 s after an action starts; clears the shared timer and currentAction
 * so the same action may run again.
 */
package com.nd.android.pandareader.zone.ndaction;

import java.util.TimerTask;

final class ResetTimerTask extends TimerTask {
	final NdActionRouter owner;
	ResetTimerTask(NdActionRouter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		NdActionRouter.cancelTimer();
		NdActionRouter.currentAction = null;
	}
}
