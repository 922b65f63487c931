/*
 * Exposes the browser activity's flag field through FlagProvider and reads it fresh on each
 * getFlag call.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.FlagProvider;

final class BrowserFlagProvider implements FlagProvider {
	final ShowInfoBrowserActivity activity;
	BrowserFlagProvider(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean getFlag() {
		return this.activity.flag;
	}
}
