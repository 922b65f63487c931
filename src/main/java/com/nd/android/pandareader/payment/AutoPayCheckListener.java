/*
 * Records the small-payment checkbox choice: a ticked box clears the pay-hint pending flag and an
 * unticked box sets it, for RetryDialogListener to read later.
 */
package com.nd.android.pandareader.payment;

import android.widget.CompoundButton;

import com.nd.android.pandareader.misc.AppUtils;

/**
 * 小额支付CheckBox事件
 */
final class AutoPayCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PaymentHandler owner;

	AutoPayCheckListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		AppUtils.setPayHintPending(!isChecked);
	}
}
