package com.nd.android.pandareader.common.view;

/**
 * Asked before a web view goes back. Returning true means the listener handled back.
 */
public interface WebBackListener {
	boolean onBack(WebGroup.InnerWebView webView);
}
