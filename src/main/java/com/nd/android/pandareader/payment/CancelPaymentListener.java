/*
 * Cancel button shared by the prompt, retry, recharge and pay-fail dialogs: closes the dialog,
 * sets both pay-hint flags so the prompt reappears, and ends the flow at failure step 4900.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;

final class CancelPaymentListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	CancelPaymentListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		AppUtils.setPayHintPending(true);
		AppUtils.setPayHintShown(true);
		this.owner.setStatus(4900);
	}
}
