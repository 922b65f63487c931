/*
 * As the close button of the 5500 success dialog, marks the payment as paid (state 4) in both the
 * handler and the entity, then finishes with the stored result, or code -90 if none is stored,
 * without starting a download.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.common.ResultMessage;

/**
 * 支付Dialog内关闭按钮事件
 */
final class PayCancelListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	PayCancelListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		this.owner.paymentState = 4;
		this.owner.payment.setPayState(4);
		ResultMessage result = (ResultMessage) this.owner.extras
				.getParcelable("code_result_message");
		if (result == null)
			result = new ResultMessage(-90);

		this.owner.onPaymentFinished(result, this.owner.payment);
	}
}
