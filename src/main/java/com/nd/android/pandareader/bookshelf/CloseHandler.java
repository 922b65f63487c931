package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * 1060: after a resume or the end of a search, the search header is scrolled away and the page
 * dots and empty-shelf guide are brought up to date. 1050: an open folder view is closed and the
 * page shown again.
 */
final class CloseHandler extends Handler {
	private final BookShelfActivity activity;

	CloseHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.pageAdapter == null) {
			return;
		}
		switch (msg.what) {
		case 1050: {
			View folder = activity.findViewById(R.id.shelf_folder_openning_layout);
			if (folder != null && folder.getVisibility() == View.VISIBLE) {
				activity.resetPanels();
			}
			activity.refreshCurrentPage();
			break;
		}
		case 1060:
			if (!activity.isTouchLocked) {
				activity.dismissSearch();
			}
			activity.updateIndicator();
			BookShelfActivity.updateEmptyGuide(activity);
			break;
		default:
			break;
		}
	}
}
