/*
 * Builds the checkable chapter list used to pick chapters: row 0 is a select-all checkbox, and
 * each later row pairs a checkbox with a chapter item. Each row reads its checked state from the
 * activity's selectedChapters list of row positions. The listeners it attaches write back to that
 * list, so rows rebuilt on scroll keep their state.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.book.BookChapter;
import com.nd.android.pandareader_rmjdmm.R;

final class ChapterCheckAdapter extends BaseAdapter {
	final CommonBookChapterActivity activity;
	private BookChapter chapters[] = null;

	public ChapterCheckAdapter(CommonBookChapterActivity commonBookChapterActivity, BookChapter bookChapter[]) {
		activity = commonBookChapterActivity;
		chapters = bookChapter;
	}

	public final int getCount() {
		// Adds one row for the select-all header; a null array gives an empty list, not a lone
		// header.
		return chapters != null ? 1 + chapters.length : 0;
	}

	public final Object getItem(int i) {
		return Integer.valueOf(i);
	}

	public final long getItemId(int i) {
		return (long) i;
	}

	/**
	 * Convert views are never reused; each call builds a new row, so listeners and checked state
	 * always come from the current selection.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup) {
		ViewGroup itemView;
		if (i == 0) {
			RelativeLayout relativelayout = new RelativeLayout(activity.viewContext);
			itemView = relativelayout;
			relativelayout.setGravity(16);
			CheckBox checkbox = new CheckBox(activity.viewContext);
			android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(
					-2, -2);
			layoutparams.addRule(9);
			relativelayout.setPadding(5, 5, 0, 5);
			checkbox.setOnCheckedChangeListener(activity.selectAllListener);
			relativelayout.addView(checkbox, layoutparams);
			// The fixed id lets addRule(1, 1111), RIGHT_OF, place the label beside the checkbox.
			checkbox.setId(1111);
			if (activity.selectedChapters.contains(Integer.valueOf(0)))
				checkbox.setChecked(true);
			layoutparams = new android.widget.RelativeLayout.LayoutParams(-2,
					-2);
			layoutparams.addRule(1, 1111);
			TextView textview = new TextView(activity.viewContext);
			textview.setPadding(0, 15, 0, 0);
			textview.setText(activity.getString(R.string.select_all_label));
			textview.setTextColor(-16777216);
			relativelayout.addView(textview, layoutparams);
		} else {
			LinearLayout linearlayout = new LinearLayout(activity.viewContext);
			itemView = linearlayout;
			linearlayout.setOrientation(0);
			linearlayout.setPadding(5, 5, 0, 5);
			CheckBox checkbox1 = new CheckBox(activity.viewContext);
			// The checkbox id is the row position, which ChapterCheckListener stores. Row i shows
			// chapter i - 1, so row 3 shows chapters[2].
			checkbox1.setId(i);
			checkbox1.setOnCheckedChangeListener(activity.itemCheckListener);
			if (activity.selectedChapters.contains(Integer.valueOf(i)))
				checkbox1.setChecked(true);
			else
				checkbox1.setChecked(false);
			linearlayout.addView(checkbox1);
			ROChapterItem bookchaptervipitem = new ROChapterItem(
					activity.viewContext);
			bookchaptervipitem.setChapterId(chapters[i - 1].getId());
			android.widget.LinearLayout.LayoutParams layoutparams1 = new android.widget.LinearLayout.LayoutParams(
					250, -1);
			bookchaptervipitem.setId(i);
			bookchaptervipitem.setOnClickListener(activity.itemClickListener);
			linearlayout.addView(bookchaptervipitem, layoutparams1);
			bookchaptervipitem
					.setBackgroundResource(R.drawable.magazine_main_selector);
		}
		return itemView;
	}
}
