/*
 * Receives session events from the SDK's EventDispatcher after RechargeListener asks for a new
 * session. A success event stores the new session token and, with a callback pushed that restarts
 * payment, opens the info browser on it. A failure event clears the session and records code -14,
 * which sends the handler to the session-expired dialog.
 */
package com.nd.android.pandareader.payment;

import android.text.TextUtils;

import com.nd.android.pandareader.common.CallbackStack;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.sdk.EventListener;

final class PaymentCallback implements EventListener {
	final PaymentHandler owner;

	PaymentCallback(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onEvent(int eventId, Object param) {
		String sessionId = (String) param;
		switch (eventId) {
		case 0:
			ResultMessage resultMessage;
			SessionManager.setSessionToken(sessionId);

			if ((this.owner.actionDispatcher != null)
					&& (!TextUtils.isEmpty(sessionId))) {
				CallbackStack.getInstance().pushCallback(
						new WaitingDismissCallback(this.owner));

				this.owner.actionDispatcher.openInfoBrowser(sessionId);
			}
			break;
		case -1:
			SessionManager.clearSession();
			resultMessage = new ResultMessage(-14);
			this.owner.extras.putParcelable("code_result_message",
					resultMessage);
			// The message was just built with code -14, so this switch takes the -14 branch and
			// moves to step 6600.
			switch (resultMessage.getCode()) {
			case -90:
				this.owner.setStatus(4900);
				break;
			case -14:
				this.owner.setStatus(6600);
				break;
			case -12:
				this.owner.setStatus(6300);
				break;
			case 0:
				this.owner.status = 4800;
				this.owner.sendEmptyMessage(this.owner.status);
				break;
			case 5:
				this.owner.setStatus(5500);
				break;
			default:
				this.owner.setStatus(6500);
			}
		}
	}
}
