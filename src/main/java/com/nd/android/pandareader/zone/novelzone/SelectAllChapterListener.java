/*
 * Select-all checkbox handler: checking it adds 0 and every row 1..n for n chapters to
 * selectedChapters, and unchecking it clears the list. Either way the list adapter is told to
 * redraw, so each row picks up the new state.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.widget.CompoundButton;
import android.widget.ListView;

import com.nd.android.pandareader_rmjdmm.R;

final class SelectAllChapterListener implements CompoundButton.OnCheckedChangeListener {
	final CommonBookChapterActivity activity;

	SelectAllChapterListener(CommonBookChapterActivity chapteractivity) {
		activity = chapteractivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton,
			boolean flag) {
		if (flag) {
			// With no chapters loaded, checking does nothing and the list is not redrawn.
			if (activity.bookChapters == null) {
				return;
			}
			int i = activity.bookChapters.length;
			activity.selectedChapters.add(Integer.valueOf(0));
			for (int k = 1; k < i + 1; k++)
				activity.selectedChapters.add(Integer.valueOf(k));
		} else {
			activity.selectedChapters.clear();
		}
		// The cast relies on the chapter list being backed by a ChapterCheckAdapter.
		ChapterCheckAdapter chapterlistadapter2 = (ChapterCheckAdapter) ((ListView) activity
				.findViewById(R.id.chapterlist)).getAdapter();
		chapterlistadapter2.notifyDataSetChanged();
	}
}
