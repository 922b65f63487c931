package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * The "add" button of the upload page: pick local files to share.
 */
final class TypefaceListListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	TypefaceListListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ShakeShareActivity.selectFiles(activity);
	}
}
