package com.nd.android.pandareader.setting.power;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Message 1120 (a pending brightness switch, its obj the screen) applies the brightness of the
 * mode the current hour falls in, and queues the switch at the next boundary.
 */
final class SavePowerHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1120 && msg.obj instanceof Activity) {
			SavePower savePower = SavePower.getInstance();
			savePower.updateAutoMode();
			savePower.applyCurrentMode((Activity) msg.obj);
			SavePower.scheduleModeSwitch((Activity) msg.obj);
		}
	}
}
