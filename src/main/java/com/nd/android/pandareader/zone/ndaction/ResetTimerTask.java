package com.nd.android.pandareader.zone.ndaction;

import java.util.TimerTask;

final class ResetTimerTask extends TimerTask {
	final NdActionRouter owner;
	ResetTimerTask(NdActionRouter this$0) {
		super();
		owner = this$0;
	}

	@Override
	public final void run() {
		NdActionRouter.cancelTimer();
		NdActionRouter.currentAction = null;
	}
}
