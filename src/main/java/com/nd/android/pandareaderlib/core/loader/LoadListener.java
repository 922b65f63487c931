package com.nd.android.pandareaderlib.core.loader;

/**
 * Told, on the loading thread, how fetching one chapter ended: the path of the readable file, or
 * that there is none.
 */
public interface LoadListener {
	void onLoaded(String path);

	void onFailure();
}
