package com.nd.android.pandareader.setting.color;

import android.view.View;

/**
 * A tap on the sample text closes the picker, which keeps the colours picked.
 */
final class DemoClickListener implements View.OnClickListener {
	final ColorPickerActivity activity;

	DemoClickListener(ColorPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
