/*
 * Confirm button of the 6600 dialog: clears the session, then ends at 4900, which reports the
 * stored -14 result to onPaymentResult.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

/**
 * session失效监听
 */
final class SessionExpiredListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	SessionExpiredListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SessionManager.clearSession();

		this.owner.setStatus(4900);
	}
}
