/*
 * Receives the font list reloaded after a purchase, stores it on the payment callback's
 * TypefaceActivity and sends message 1100 so the handler rebinds the adapter.
 */
package com.nd.android.pandareader.setting.color;

import java.util.ArrayList;

final class PurchaseLoadCallback implements TypefaceListListener {
	PurchaseLoadCallback(TypefacePaymentCallback typefacePaymentCallback) {
			parent = typefacePaymentCallback;
		}

	final TypefacePaymentCallback parent;
	@Override
	public final void onListLoaded(ArrayList<TypefaceEntity> typefaceList) {
		parent.activity3.typefaceList = typefaceList;
		parent.activity3.messageHandler.sendEmptyMessage(1100);
	}

}
