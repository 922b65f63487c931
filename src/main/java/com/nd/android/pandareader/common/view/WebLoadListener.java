package com.nd.android.pandareader.common.view;

/**
 * Told by WebGroup.InnerWebView when it is asked to load again (reload); returning true means the
 * listener took care of it.
 */
public interface WebLoadListener {
	boolean onLoad(WebGroup.InnerWebView view);
}
