/*
 * Drives payment for one font: isPayable decides what to do and records the choice in pageIndex,
 * which onPaymentSuccess reads later. pageIndex 1 means the font is installed or has font size 0.
 * 2 means a re-download was started. 0 shows a waiting box and makes isPayable return false. After
 * a finished payment with code 5, the list is reloaded through PurchaseLoadCallback.
 */
package com.nd.android.pandareader.setting.color;

import android.app.Activity;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareaderlib.util.Logger;

final class TypefacePaymentCallback extends PaymentHandler {
	TypefacePaymentCallback(TypefaceActivity activity3, Activity activity, PaymentEntity paymentEntity) {
			super(activity, paymentEntity);
			this.activity3 = activity3;
		}

	final TypefaceActivity activity3;

	@Override
	public final void startPayment() {
		
	}

	/**
	 * 隐藏等待框
	 */
	@Override
	public final void onPaymentResult(ResultMessage message) {
		activity3.hideWaiting();	 
	}

	@Override
	public final void onPaymentFinished(ResultMessage message, PaymentEntity entity) {
		activity3.hideWaiting();//隐藏等待框
		if(message != null && message.getCode() == 5){
			try {
				activity3.messageHandler.sendEmptyMessage(1300);
		    	FontDataService.refreshAfterPurchase((TypefaceEntity) entity, activity3.pageSize, new PurchaseLoadCallback(this));
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
	
	@Override
	public final boolean isPayable(PaymentEntity entity) {
		// Reset on each call, so the choice made for an earlier font does not carry over.
		activity3.pageIndex = 0;
		TypefaceEntity font = (TypefaceEntity)entity;
		if(font.getFontSize() == 0 || FontDataService.isInstalled(entity.getDownloadUrl())){
			activity3.pageIndex = 1;
		}else if(entity.getPayState() == 1){//需要重新下载
    		DownloadData downloadData = new DownloadData();
			downloadData.setUrl(entity.getZipUrl());
			downloadData.setPath(entity.getDownloadUrl());
			// Type 12 is the download type that TypefaceDownloadListener and TypefaceLoadThread
			// filter on.
			downloadData.setType(12);
			// The archive is unpacked under the font's file name, which is how it is found again.
			downloadData.setName(entity.getDownloadUrl());
			NdActionRouter.startDownload(activity3, downloadData);
			activity3.pageIndex = 2;
		}else{
			activity3.showWaiting(0);
		}
		return activity3.pageIndex != 0;
	}

	@Override
	public final void onPaymentSuccess(PaymentEntity entity) {
		// Installed fonts are applied with false and re-downloaded ones with true. Otherwise, only
		// pay state 4 leads to the font being applied.
		if(activity3.pageIndex == 1){
			TypefaceActivity.onPaymentResult(activity3, entity, false);
		}else if(activity3.pageIndex == 2){
			TypefaceActivity.onPaymentResult(activity3, entity, true);
		}else if(entity.getPayState() == 4){
			TypefaceActivity.onPaymentResult(activity3, entity, true);
		}
	}
}
