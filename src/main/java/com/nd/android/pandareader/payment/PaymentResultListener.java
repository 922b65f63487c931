/*
 * Receives the purchase-request result from step 5300. If the entity's resource type is still 0,
 * it adopts the type from the result and sets the matching file suffix; it then dispatches the
 * result and hides the waiting indicator.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadData;

final class PaymentResultListener implements PurchaseCallback {
	final PaymentHandler owner;

	PaymentResultListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(ResultMessage result) {
		if ((result != null)
				&& (this.owner.payment.getResourceType() == 0)) {
			int type = result.getResourceType();
			this.owner.payment.setResourceType(type);
			this.owner.filePath = DownloadData.getTypeSuffix(type);
		}
		this.owner.dispatchResult(result);

		((BaseActivity) this.owner.activity).hideWaiting();
	}

	@Override
	public final void onDownloadReady(String downloadUrl, String title, int fileType) {
	}
}
