/*
 * Advances the background picker by one page, no further than pageCount, then installs a freshly
 * built adapter on the grid and rewrites the current/total page label.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

final class NextPageClickListener implements View.OnClickListener {
	final BackgroundManager manager;

	NextPageClickListener(BackgroundManager backgroundManager) {
		manager = backgroundManager;
	}

	@Override
	public final void onClick(View view) {
		// With pageCount 5, a click on page 5 stops here; before loading finishes pageCount is 0
		// and no click gets past this check.
		if(manager.currentPage < manager.pageCount) {
			manager.currentPage = manager.currentPage + 1;
			// The adapter is rebuilt only after currentPage has been incremented.
			BackgroundAdapter backgroundAdapter = new BackgroundAdapter(manager, manager.context);
			((GridView) manager.findViewById(R.id.colorscheme_grid)).setAdapter(backgroundAdapter);
			TextView pageView = (TextView) manager.findViewById(R.id.current_page_view);
			String page = String.valueOf(manager.currentPage);
			// Moving on from page 2 of 5 sets the label to 3/5.
			pageView.setText(new StringBuilder(page).append("/").append(manager.pageCount).toString());
		}
	}
}
