package com.nd.android.pandareader.bookshelf;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nd.android.pandareader_rmjdmm.R;

import nd.android.support.v4.view.k;

/**
 * The pages of the shelf grid (shelf_page_layout: the search header over a BookShelfTableLayout),
 * as many as the shelf's list fills (at least one). getPageView gives a held page's table.
 */
final class BookShelfPagerAdapter extends k {
	private final BookShelfActivity activity;
	private final SparseArray pages = new SparseArray();

	BookShelfPagerAdapter(BookShelfActivity activity) {
		this.activity = activity;
	}

	final int getPageCount() {
		if (activity.rowsPerPage == 0 || activity.columnCount == 0) {
			activity.calculateLayoutSize();
		}
		int pageSize = activity.rowsPerPage * activity.columnCount;
		int size = activity.fileList == null ? 0 : activity.fileList.size();
		return Math.max(1, (size + pageSize - 1) / pageSize);
	}

	/** The table of the page when the pager holds it, else null. */
	final View getPageView(int position) {
		return (View) pages.get(position);
	}

	/** Fills the held pages again from the shelf's list; pages past the new count are let go. */
	final void refresh() {
		int count = getPageCount();
		for (int i = pages.size() - 1; i >= 0; i--) {
			int position = pages.keyAt(i);
			if (position < count) {
				BookShelfActivity.fillPage(activity, activity, (BookShelfTableLayout) pages.valueAt(i), position,
						activity.layoutHelper);
			}
		}
	}

	@Override
	public final int c() {
		return getPageCount();
	}

	@Override
	public final int b() {
		return POSITION_NONE;
	}

	@Override
	public final Object a(ViewGroup container, int position) {
		View page = View.inflate(activity, R.layout.shelf_page_layout, null);
		BookShelfTableLayout table = (BookShelfTableLayout) page.findViewById(R.id.shelf_tablelayout);
		table.setOnTouchListener(activity.coverTouchListener);

		View panel = page.findViewById(R.id.panel_bs_shelf_opt);
		EditText searchBox = (EditText) panel.findViewById(R.id.search_text);
		searchBox.setOnEditorActionListener(new SearchEditorActionListener(activity));
		searchBox.setOnTouchListener(new SearchTouchListener(activity, panel));
		searchBox.setOnFocusChangeListener(new SearchFocusListener(activity, panel));
		searchBox.addTextChangedListener(new SearchTextWatcher(activity));
		panel.findViewById(R.id.btn_search).setOnClickListener(new SearchButtonListener(activity, searchBox));
		panel.findViewById(R.id.btn_bs_list_flow).setSelected(true);
		panel.findViewById(R.id.btn_bs_list_list).setSelected(false);
		panel.findViewById(R.id.btn_bs_list_list).setOnClickListener(activity.itemTouchListener);
		BookShelfActivity.openSearchPanel(activity, panel, false);

		container.addView(page);
		pages.put(position, table);
		BookShelfActivity.fillPage(activity, activity, table, position, activity.layoutHelper);
		return page;
	}

	@Override
	public final void a(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		pages.remove(position);
	}

	@Override
	public final boolean a(View view, Object object) {
		return view == object;
	}
}
