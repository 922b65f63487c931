/*
 * Keeps the activity's selectedChapters list in step with a row checkbox whose id is its row
 * position: checking adds that id, and unchecking removes every copy of it.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.widget.CompoundButton;

final class ChapterCheckListener implements CompoundButton.OnCheckedChangeListener {
	final CommonBookChapterActivity activity;

	ChapterCheckListener(CommonBookChapterActivity chapteractivity) {
		activity = chapteractivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton,
			boolean flag) {
		if (flag) {
			activity.selectedChapters.add(Integer.valueOf(compoundbutton
					.getId()));
		} else {
			int i = activity.selectedChapters.size();
			for (int j = 0; j < i; j++)
				if (activity.selectedChapters.get(j).intValue() == compoundbutton
						.getId()) {
					activity.selectedChapters.remove(j);
					// Stepping back and shrinking the bound after a removal makes sure the element
					// shifted into slot j is checked too.
					j--;
					i--;
				}
		}
	}
}
