/*
 * Relays a color-picker change to the activity: it applies the picked color for the given type,
 * then records that type's touch point and ratio in the activity's parallel arrays, indexed by
 * type.
 */
package com.nd.android.pandareader.setting.color;

import android.graphics.PointF;

import com.nd.android.pandareader.common.view.OnColorChangeListener;

final class ColorPointChangeListener implements OnColorChangeListener {
	ColorPointChangeListener(ColorPickerActivity activity) {
			this.activity = activity;
	}

	final ColorPickerActivity activity;

	@Override
	public final void onColorChanged(int type, int color, float ratio, PointF point) {
		ColorPickerActivity.applyPickedColor(activity, type, color);					
		activity.points[type] = point;
		activity.positions[type] = ratio;
	}
	
}
