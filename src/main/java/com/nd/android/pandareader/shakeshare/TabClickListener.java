package com.nd.android.pandareader.shakeshare;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The two tabs of the upload page: the left one lists my shares, the right one what I received.
 */
final class TabClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	TabClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ShakeShareActivity.clearTabSelection(activity);
		view.setSelected(true);
		if (view.getId() == R.id.tab_right) {
			ShakeShareActivity.showOutOtherPage(activity);
		} else {
			activity.showShareOutPage();
		}
	}
}
