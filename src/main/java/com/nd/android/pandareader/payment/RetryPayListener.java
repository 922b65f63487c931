/*
 * Try-again button of the 5400 dialog: returns to the price prompt 5200 rather than sending the
 * purchase request again directly.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

final class RetryPayListener implements android.content.DialogInterface.OnClickListener {
	final PaymentHandler owner;

	RetryPayListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.setStatus(5200);
		dialog.dismiss();
	}
}
