/*
 * Stack callback that, once run, hides the activity's waiting indicator and restarts the purchase
 * through the subclass's startPayment.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.Callback;

final class WaitingDismissCallback implements Callback {
	final PaymentHandler owner;

	WaitingDismissCallback(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final Object run() {
		((BaseActivity) this.owner.activity).hideWaiting();
		this.owner.startPayment();
		return null;
	}
}
