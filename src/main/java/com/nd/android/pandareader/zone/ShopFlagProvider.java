package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.FlagProvider;

/**
 * Reads the shop's flag field at each call.
 */
final class ShopFlagProvider implements FlagProvider {
	final BookShopActivity activity;
	ShopFlagProvider(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean getFlag() {
		return this.activity.flag;
	}
}
