package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.PageLoadListener;

/**
 * Does nothing on load events. shouldOverrideUrl is false for every URL.
 */
public final class EmptyWebViewListener implements PageLoadListener {

	@Override
	public void showLoading() {

	}

	@Override
	public void hideLoading() {
		
	}

	@Override
	public void onPageReset() {
		
	}

	@Override
	public boolean shouldOverrideUrl(String url) {
		return false;
	}

}
