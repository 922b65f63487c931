/*
 * Jumps the chapter list to the page typed in the jump field, but only if it differs from the
 * current page and lies within 1..pageCount.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class JumpPageClickListener implements View.OnClickListener {
	final CommonBookChapterActivity activity;

	JumpPageClickListener(CommonBookChapterActivity chapterpageactivity) {
		activity = chapterpageactivity;
	}

	public final void onClick(View view) {
		try {
			int i = Integer
					.parseInt(((EditText) activity
							.findViewById(R.id.jumpedittext)).getText()
							.toString());
			// Typing the current page does nothing, not even a toast.
			if (i != activity.currentPage) {
				if (i > 0 && i <= activity.pageCount) {
					activity.currentPage = i;
					// Unlike the next and previous buttons, this loads the page on
					// the calling thread.
					activity.findViewById(R.id.chapterlist).setVisibility(View.GONE);
					activity.session.loadPage(activity.currentPage);
					activity.pageHandler.sendEmptyMessage(0);
				} else {
					Toast.makeText(activity.context,
							activity.getString(R.string.over_maxpage), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception exception) {
			// Non-numeric text such as "" or "abc" makes parseInt throw and gets the same toast as
			// an out-of-range page; an exception from loadPage ends up here too.
			Toast.makeText(activity.context,
					activity.getString(R.string.over_maxpage), Toast.LENGTH_SHORT).show();
		}
	}
}
