package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * Drops what was measured with the old text settings (char widths, line breaks) after the text
 * size or font changes.
 */
public class TextPanelHelper {
	public static void reset() {
		CharLayout.clearCache();
		TextLayoutCache.clear();
	}
}
