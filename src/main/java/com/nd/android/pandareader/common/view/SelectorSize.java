package com.nd.android.pandareader.common.view;

/**
 * Size in pixels of one of ColorPickerView's selector images.
 */
final class SelectorSize {
	float width;
	float height;
}
