package com.nd.android.pandareader.common.view;

/**
 * Typeface style of a tab's title.
 */
public enum FontStyle {
	NORMAL, BOLD, ITALIC, BOLD_ITALIC
}
