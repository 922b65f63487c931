/*
 * Runs once a chapter page has been fetched. It hides the waiting indicator and copies the
 * session's chapters, page count, current page and book directory into the activity. It then shows
 * the page number in the jump field and refreshes the list.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class ChapterDataHandler extends Handler {
	final CommonBookChapterActivity activity;

	ChapterDataHandler(CommonBookChapterActivity chapteractivity) {
		this.activity = chapteractivity;
	}

	public final void handleMessage(Message message) {
		activity.hideWaiting();
		activity.bookChapters = activity.session.getChapters();
		// A null chapter array is only reported as a network error; the other fields are still
		// copied and the list is still refreshed.
		if (activity.bookChapters == null) {
			Toast.makeText(activity, activity.getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
		activity.pageCount = activity.session.getChapterCount();
		activity.currentPage = activity.session.getCurrentPage();
		activity.bookDir = activity.session.getBookDir();
		((EditText) activity.findViewById(R.id.jumpedittext))
				.setText((new StringBuilder(String
						.valueOf(activity.currentPage))).toString());
		activity.refreshList();
	}
}
