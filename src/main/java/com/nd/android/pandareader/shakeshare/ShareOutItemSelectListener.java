package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.AdapterView;

/**
 * Moving the selection (keys or trackball) onto the footer of my shares loads their next page.
 */
final class ShareOutItemSelectListener implements AdapterView.OnItemSelectedListener {
	final ShakeShareActivity activity;

	ShareOutItemSelectListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (view == activity.shareInFooter && !activity.isLoadingShareIn && activity.outFileList.isEmpty()) {
			ShakeShareActivity.loadShareInListQuietly(activity, activity.inPageNumber + 1, true, false, -1);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
