/*
 * Confirm button of the purchase-success dialog. Before submitPayment(true) marks the payment paid
 * and starts the download, it sets the DownloadConfig flag when the activity at stack index 1 is
 * the book shop, or is an online magazine with the book shop at index 2; step 6800 then stores the
 * download instead of starting it.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.zone.DownloadConfig;

final class PaymentSuccessListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	PaymentSuccessListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		ActivityStack.getInstance();
		BaseActivity component = ActivityStack
				.getActivity(1);
		if ((component != null) && (component.getActivityType().equals(ActivityType.bookshop))) {
			DownloadConfig.getInstance().setEnabled(true);
		} else if ((component != null)
				&& (component.getActivityType()
						.equals(ActivityType.magazine_online))) {
			ActivityStack.getInstance();
			component = ActivityStack.getActivity(2);
			if ((component != null)
					&& (component.getActivityType()
							.equals(ActivityType.bookshop))) {
				DownloadConfig.getInstance().setEnabled(true);
			}
		}
		this.owner.submitPayment(true);
	}
}
