package com.nd.android.pandareader.bookshelf;

import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The search bar of the shelf page shown (or of the list): open while its search box has the
 * focus; animating while the page settles over its header.
 */
final class SearchPanelController {
	private final BookShelfActivity activity;

	SearchPanelController(BookShelfActivity activity) {
		this.activity = activity;
	}

	private View searchBox() {
		if (activity.isListMode) {
			return activity.listContainer == null ? null : activity.listContainer.findViewById(R.id.search_text);
		}
		View page = currentPage();
		return page == null ? null : page.findViewById(R.id.search_text);
	}

	private View currentPage() {
		if (activity.pageAdapter == null || activity.shelfPager == null) {
			return null;
		}
		View table = activity.pageAdapter.getPageView(activity.shelfPager.getCurrentItem());
		return table == null ? null : (View) table.getParent().getParent();
	}

	final boolean isOpen() {
		View box = searchBox();
		return box != null && box.isFocused();
	}

	/** Takes the focus from the search box, hides the keyboard and shows the sort options again. */
	final void close() {
		View box = searchBox();
		if (box != null) {
			box.clearFocus();
			AppUtils.hideSoftInput(box);
		}
		activity.closeSearchPanel();
		activity.focusHideButton();
	}

	final boolean isAnimating() {
		View page = currentPage();
		return page instanceof BookShelfScrollView && ((BookShelfScrollView) page).isSnapping();
	}
}
