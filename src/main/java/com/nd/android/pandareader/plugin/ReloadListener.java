package com.nd.android.pandareader.plugin;

/**
 * Asked by the network error page to load the content again.
 */
public interface ReloadListener {
	void reload();
}
