/*
 * Runs on the main thread after the catalog has loaded and swaps the progress view for the
 * background grid, installing a new adapter and the manager's item click listener. Nothing happens
 * while the manager's backgrounds array is still null.
 */
package com.nd.android.pandareader.setting.background;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

final class BackgroundGridHandler extends Handler {
	final BackgroundManager manager;

	BackgroundGridHandler(BackgroundManager backgroundManager) {
		manager = backgroundManager;
	}

	@Override
	public final void handleMessage(Message message) {
		if(manager.backgrounds != null) {
			TextView pageView = (TextView) manager.findViewById(R.id.current_page_view);
			String page = String.valueOf(manager.currentPage);
			// The page label reads current over total, for example 1/5 on the first of five pages.
			pageView.setText(new StringBuilder(page).append("/").append(manager.pageCount).toString());
			// This hides the spinner before the grid is shown.
			manager.findViewById(R.id.progress_large).setVisibility(View.GONE);
			BackgroundAdapter backgroundAdapter = new BackgroundAdapter(manager, manager.context);
			GridView grid = (GridView) manager.findViewById(R.id.colorscheme_grid);
			grid.setVisibility(View.VISIBLE);
			// The grid is set to a single column whatever the layout declares.
			grid.setNumColumns(1);
			grid.setAdapter(backgroundAdapter);
			// Item clicks go to the manager's listener, which looks items up in pageItems by
			// position.
			grid.setOnItemClickListener(manager.itemClickListener);
		}
	}
}
