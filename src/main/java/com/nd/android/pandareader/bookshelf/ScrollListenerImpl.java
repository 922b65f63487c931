package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Lets a released page settle either with its search bar in sight (pulled down more than half
 * the bar's height) or with the whole header hidden again.
 */
final class ScrollListenerImpl implements ScrollListener {
	private final BookShelfActivity activity;

	ScrollListenerImpl(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollChanged(BookShelfScrollView view, int scrollY) {
		// Leaving the header closes an open search keyboard.
		if (scrollY >= view.getHeaderHeight() && activity.searchPanelController != null
				&& activity.searchPanelController.isOpen()) {
			activity.searchPanelController.close();
		}
	}

	@Override
	public final void onRelease(BookShelfScrollView view, int scrollY) {
		int header = view.getHeaderHeight();
		if (scrollY >= header) {
			return;
		}
		android.view.View bar = view.findViewById(R.id.panel_bs_shelf_opt);
		int barHeight = bar != null && bar.getHeight() > 0 ? bar.getHeight() : AppUtils.dipToPx(50.0F);
		if (scrollY < header - barHeight / 2) {
			view.snapTo(header - barHeight);
		} else {
			view.snapTo(header);
		}
	}
}
