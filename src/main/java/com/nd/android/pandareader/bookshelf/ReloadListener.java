package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * A tap on the empty-shelf guide reads the shelf folder again (books may have been copied in).
 */
final class ReloadListener implements View.OnClickListener {
	private final BookShelfActivity activity;

	ReloadListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.refreshFileList();
		BookShelfActivity.updateEmptyGuide(activity);
	}
}
