package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * A tap on the top toolbar outside its buttons closes the reading menu, and does not reach the
 * page under it.
 */
final class MenuClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	MenuClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		TextViewerActivity.closeMenu(activity, true);
	}
}
