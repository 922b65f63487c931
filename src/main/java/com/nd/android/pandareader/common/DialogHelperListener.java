package com.nd.android.pandareader.common;

/**
 * Told when the reader's display (full screen or not) changed, so the page can be laid out for the
 * new text area.
 */
public interface DialogHelperListener {
	void onDisplayChanged(boolean fullScreen);
}
