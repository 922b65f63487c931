package com.nd.android.pandareader.download;

/**
 * Told the HTTP status code once a download's connection has its reply headers.
 */
public interface ConnectionListener {

	void onConnected(int code);
}
