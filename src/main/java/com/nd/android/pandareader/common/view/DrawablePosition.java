package com.nd.android.pandareader.common.view;

/**
 * Side of a tab's text where its icon goes.
 */
public enum DrawablePosition {
	LEFT, TOP, RIGHT, BOTTOM
}
