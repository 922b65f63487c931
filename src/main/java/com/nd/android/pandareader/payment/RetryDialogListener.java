/*
 * Pay button of the price prompt: copies the pending flag into the shown flag, so a ticked
 * auto-pay box hides later prompts, then sends the purchase request 5300.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;

/**
 * 支付Dialog 支付按钮点击listener
 */
final class RetryDialogListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	RetryDialogListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppUtils.setPayHintShown(AppUtils.isPayHintPending());
		this.owner.setStatus(5300);
	}
}
