package com.nd.android.pandareader.setting.color;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the touches of the footer row itself, so it does not act as a list item; its WiFi
 * button still gets its own clicks.
 */
final class WifiTouchListener implements View.OnTouchListener {
	final TypefaceAdapter adapter;

	WifiTouchListener(TypefaceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
