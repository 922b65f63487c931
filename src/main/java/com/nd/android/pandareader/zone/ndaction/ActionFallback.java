package com.nd.android.pandareader.zone.ndaction;

/**
 * Gets a URL that is neither an "ndaction:" link nor one the router handles itself. Returns true
 * when it took the URL.
 */
public interface ActionFallback
{
	boolean handle(String url);
}
