package com.nd.android.pandareader.common.view;

/**
 * Gives a web view its owner's current flag, read at each call.
 */
public interface FlagProvider {
	boolean getFlag();
}
