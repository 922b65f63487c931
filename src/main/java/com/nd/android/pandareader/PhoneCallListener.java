package com.nd.android.pandareader;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Follows the call state; a ringing or off-hook phone counts as calling.
 */
public class PhoneCallListener extends PhoneStateListener {
	private boolean calling = false;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		calling = state != TelephonyManager.CALL_STATE_IDLE;
	}

	public boolean isCalling() {
		return calling;
	}

	public void reset() {
		calling = false;
	}
}
