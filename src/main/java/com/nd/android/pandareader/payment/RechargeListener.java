/*
 * Recharge button of the 6400 dialog. With no cached user name, the login check 5100 runs; with a
 * valid session, the info browser opens on the stored token. Otherwise the SDK is asked for a new
 * session for the cached user, and PaymentCallback handles the reply.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.nd.android.pandareader.common.CallbackStack;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.SdkEntry;

final class RechargeListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	RechargeListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Activity context = this.owner.activity;
		String lastUser = SessionManager.getCachedUserName();

		if (TextUtils.isEmpty(lastUser)) {
			this.owner.setStatus(5100);
		} else if (SessionManager.isSessionValid()) {
			String sessionToken = SessionManager.getSessionToken();
			if ((this.owner.actionDispatcher != null)
					&& (!TextUtils.isEmpty(sessionToken))) {
				// Pushed before the browser opens so that, when the stack runs it, the waiting
				// indicator is hidden and payment starts again.
				CallbackStack.getInstance().pushCallback(
						new WaitingDismissCallback(this.owner));

				this.owner.actionDispatcher.openInfoBrowser(sessionToken);
			}
		} else {
			Logger.debug("$$  uniChange sessionId");

			SdkEntry sdkEntry = this.owner.purchaseManager;
			EventDispatcher eventDispatcher = this.owner.requestManager;
			sdkEntry.requestSession(this.owner.activity, lastUser,
					eventDispatcher);
		}
	}
}
