/*
 * In list mode only, a tap returns the shelf to the grid. It leaves list mode and saves the list's
 * current folder under "last_BookListPath" in the "setting" preferences. It then swaps the list
 * container for the pager and refreshes the folder, dots, title, up button and empty guide.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.view.View;

/**
 * Leaves list mode for the grid, which shows the shelf folder again.
 */
final class FlowModeListener implements View.OnClickListener {
	private final BookShelfActivity activity;

	FlowModeListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.isListMode) {
			return;
		}
		BookShelfActivity.leaveListMode(activity);
		// Clears the flag SearchHandler sets while the list shows search results.
		activity.isListRefreshPending = false;
		if (activity.listAdapter != null && activity.listAdapter.getCurrentFolder() != null) {
			activity.listPath = activity.listAdapter.getCurrentFolder().getAbsolutePath();
			activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("last_BookListPath", activity.listPath).commit();
		}
		activity.listContainer.setVisibility(View.GONE);
		activity.shelfPager.setVisibility(View.VISIBLE);
		activity.reloadFolder();
		activity.updateIndicator();
		activity.updateTitle();
		activity.updateUpButton();
		BookShelfActivity.updateEmptyGuide(activity);
		ReloadListener.attach(activity);
	}
}
