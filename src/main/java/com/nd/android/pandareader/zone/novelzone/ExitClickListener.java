/*
 * Close-button handler: it calls the activity's access$600 step first, then finishes the activity.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

final class ExitClickListener implements android.view.View.OnClickListener {
	final CommonBookChapterActivity activity;

	ExitClickListener(CommonBookChapterActivity chapteractivity) {
		this.activity = chapteractivity;
	}

	@Override
	public final void onClick(View view) {
		CommonBookChapterActivity.access$600(activity);
		activity.finish();
	}
}
