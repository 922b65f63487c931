package com.nd.android.pandareader.common;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.nd.android.pandareader.setting.SettingManager;

/**
 * Screen measures of the reading page.
 */
public final class ScreenUtils {
	private ScreenUtils() {
	}

	/** dp to px on this screen. */
	public static int toPixels(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
	}

	/** The page padding of the reading settings, in dp. */
	public static Rect getPadding() {
		SettingManager settings = SettingManager.getInstance();
		return new Rect(settings.getPaddingLeft(), settings.getPaddingTop(), settings.getPaddingRight(), settings.getPaddingBottom());
	}
}
