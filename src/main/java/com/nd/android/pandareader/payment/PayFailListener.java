package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

/**
 * "Try again" after a failed payment: the purchase is requested again.
 */
final class PayFailListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	PayFailListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.owner.setStatus(5300);
	}
}
