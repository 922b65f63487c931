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

	/** Lets a tap on the empty-shelf guide, once it is shown, read the shelf again. */
	static void attach(BookShelfActivity activity) {
		View guide = activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.no_book_guid);
		if (guide != null) {
			guide.setOnClickListener(activity.reloadCallback);
		}
	}

	@Override
	public final void onClick(View view) {
		activity.refreshFileList();
		BookShelfActivity.updateEmptyGuide(activity);
	}
}
