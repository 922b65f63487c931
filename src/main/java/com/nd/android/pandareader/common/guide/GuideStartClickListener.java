package com.nd.android.pandareader.common.guide;

import android.view.View;

/**
 * The start button on the guide's last page closes the guide.
 */
final class GuideStartClickListener implements View.OnClickListener {
	final ShelfGuideActivity activity;

	GuideStartClickListener(ShelfGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
