/*
 * Receives the outcome of PaymentDownloadTask for a PaymentHandler. A server result goes through
 * dispatchResult, and a ready download is wrapped in DownloadData and posted as message 6800,
 * where the handler starts the download or defers it.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPurchaseData;

final class DownloadTaskListener implements PurchaseCallback {
	final PaymentHandler owner;

	DownloadTaskListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(ResultMessage result) {
		this.owner.dispatchResult(result);
	}

	@Override
	public final void onDownloadReady(String downloadUrl, String title,
			int fileType) {
		DownloadData userdata = new DownloadData();
		// Paid resources of type 12 take their URL from the stored purchase data keyed by the
		// payment's purchase key; if no data is found, the URL stays unset.
		if ((this.owner.payment.getPayState() == 4)
				&& (this.owner.payment.getResourceType() == 12)) {
			NdPurchaseData purchaseData = NdDataHelper
					.getPurchaseData(this.owner.payment
							.getPurchaseKey());
			if (purchaseData != null) {
				userdata.setUrl(purchaseData.getDownloadUrl());
			}
		} else {
			userdata.setUrl(downloadUrl);
		}
		userdata.setBookId(this.owner.payment.getBookId());
		userdata.setName(title);
		userdata.setType(fileType);

		this.owner.sendMessage(this.owner.obtainMessage(6800, userdata));
	}
}
