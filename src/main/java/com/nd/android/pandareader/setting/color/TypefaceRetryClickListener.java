/*
 * Retry click: clears purchaseInProgress so the next load shows its waiting box, then requests a
 * reload.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;

final class TypefaceRetryClickListener implements View.OnClickListener {
	TypefaceRetryClickListener(TypefaceActivity activity) {
		this.activity = activity;
	}

	final TypefaceActivity activity;
	
	@Override
	public final void onClick(View arg0) {
		activity.purchaseInProgress = false;
		activity.requestReload();
	}

}
