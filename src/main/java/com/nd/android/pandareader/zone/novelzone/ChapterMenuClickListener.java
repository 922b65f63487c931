/*
 * Forwards a click to the activity's menu handling with the clicked view's id, so one listener
 * serves every menu button.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

final class ChapterMenuClickListener implements View.OnClickListener {
	final CommonBookChapterActivity activity;

	ChapterMenuClickListener(CommonBookChapterActivity bookchapteractivity) {
		activity = bookchapteractivity;
	}

	public final void onClick(View view) {
		CommonBookChapterActivity.access$700(activity, view.getId());
	}
}
