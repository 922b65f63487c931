/*
 * Previous-page button: on page 1 it shows a toast. Otherwise it moves currentPage back one, shows
 * the waiting display and loads that page on a PreviousPageLoadThread.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class PreviousPageClickListener implements View.OnClickListener {
	final CommonBookChapterActivity activity;

	PreviousPageClickListener(CommonBookChapterActivity chapterpageactivity) {
		this.activity = chapterpageactivity;
	}

	public final void onClick(View view) {
		if (activity.currentPage == 1) {
			Toast.makeText(activity.context,
					activity.getString(R.string.first_page), Toast.LENGTH_SHORT).show();
		} else {
			if (activity.currentPage > 1) {
				CommonBookChapterActivity chapterpageactivity = activity;
				chapterpageactivity.currentPage = -1
						+ chapterpageactivity.currentPage;
				// Unlike the next button, this leaves the chapter list visible while the page
				// loads.
				activity.showWaiting(0);
				(new PreviousPageLoadThread(this)).start();
			}
		}
	}
}
