/*
 * Moves the background picker back by one page, never below page 1, then installs a freshly built
 * adapter on the grid and rewrites the current/total page label.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

final class PrevPageClickListener implements View.OnClickListener {
	final BackgroundManager manager;

	PrevPageClickListener(BackgroundManager backgroundManager) {
		manager = backgroundManager;
	}

	@Override
	public final void onClick(View view) {
		// Pages start at 1, so only the first page blocks going back; from page 3 of 5 the label
		// becomes 2/5.
		if(manager.currentPage != 1) {
			manager.currentPage = manager.currentPage - 1;
			// The adapter is rebuilt only after currentPage has been decremented.
			BackgroundAdapter backgroundAdapter = new BackgroundAdapter(manager, manager.context);
			((GridView) manager.findViewById(R.id.colorscheme_grid)).setAdapter(backgroundAdapter);
			TextView pageView = (TextView) manager.findViewById(R.id.current_page_view);
			String page = String.valueOf(manager.currentPage);
			pageView.setText(new StringBuilder(page).append("/").append(manager.pageCount).toString());
		}
	}
}
