package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.PageLoadListener;

/**
 * Does nothing on load events. shouldHandleUrl is false for every URL.
 */
public final class EmptyWebViewListener implements PageLoadListener {

	@Override
	public void onLoadStarted() {

	}

	@Override
	public void onLoadFinished() {
		
	}

	@Override
	public void onLoadFailed() {
		
	}

	@Override
	public boolean shouldHandleUrl(String url) {
		return false;
	}

}
