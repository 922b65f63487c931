package com.nd.android.pandareader.common.view;

/**
 * Told by a ScaleBar while the pointer moves over its marks and when a mark is picked.
 */
public interface OnScaleChangeListener {
	void onPositionChanged(int position);

	void onScaleChanged(ScaleBar scaleBar, ScaleItem scaleItem);
}
