package com.nd.android.pandareader.common.view;

import android.graphics.PointF;

/**
 * Told by ColorPickerView when the user picks a colour: which selector (text or background), the
 * colour, the slider position and the pointer on the colour panel.
 */
public interface OnColorChangeListener {
	void onColorChanged(int index, int color, float position, PointF point);
}
