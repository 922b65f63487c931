/*
 * Handles the back key on the payment prompt dialog the same way as the cancel button: it sets
 * both pay-hint flags so the prompt shows again next time, then moves the flow to failure step
 * 4900.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.nd.android.pandareader.misc.AppUtils;

/**
 * 返回键监听
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	final PaymentHandler owner;

	BackKeyListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Returning false keeps the dialog's default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.setPayHintPending(true);
			AppUtils.setPayHintShown(true);
			this.owner.setStatus(4900);
		}

		return false;
	}
}
