/*
 * On pull-to-refresh, sets purchaseInProgress so the load thread skips its waiting box, then asks
 * the activity to reload.
 */
package com.nd.android.pandareader.setting.color;

import com.nd.android.pandareader.shakeshare.ListRefreshListener;

final class TypefaceRefreshCallback implements ListRefreshListener {	
	TypefaceRefreshCallback(TypefaceActivity activity) {
		this.activity = activity;
	}

	final TypefaceActivity activity;
	
	@Override
	public final void onRefresh() {
		activity.purchaseInProgress = true;
		activity.requestReload();
	}

}
