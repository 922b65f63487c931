package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs a shelf search (message MSG_SEARCH, the keyword as obj): every book below the shelf folder
 * whose name contains the keyword, without case. The grid shows the results as "search results"
 * (BACK ends the search); in list mode the list shows them and BACK returns to the folder shown
 * before.
 */
final class SearchHandler extends Handler {
	static final int MSG_SEARCH = 0;

	private final BookShelfActivity activity;

	SearchHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	/** Asks the handler to search for the keyword. */
	static void search(BookShelfActivity activity, String keyword) {
		activity.searchHandler.obtainMessage(MSG_SEARCH, keyword).sendToTarget();
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != MSG_SEARCH) {
			return;
		}
		String keyword = msg.obj == null ? "" : ((String) msg.obj).trim();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.show(R.string.hite_search_empty);
			return;
		}
		activity.searchKeyword = keyword;
		BookShelfActivity.hideInputMethod(activity);
		ArrayList results = new ArrayList();
		collect(new File(BookFileUtils.getRootPath()), keyword.toLowerCase(Locale.getDefault()), results);

		if (activity.isListMode && activity.listAdapter != null) {
			if (!activity.isListRefreshPending) {
				activity.pendingFile = activity.listAdapter.getCurrentFolder();
			}
			activity.isListRefreshPending = true;
			activity.listAdapter.setSearchMode(true);
			activity.listAdapter.showResults((ListView) activity.listContainer.findViewById(R.id.shelf_listview), results);
		} else {
			activity.isSearchMode = true;
			activity.fileList = results;
			BookShelfActivity.showPage(activity, 0);
		}
		activity.updateTitle();
		activity.updateUpButton();
	}

	private void collect(File folder, String keyword, ArrayList results) {
		File[] files = folder.listFiles(new FileNameFilter(activity));
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				collect(files[i], keyword, results);
			} else if (files[i].getName().toLowerCase(Locale.getDefault()).contains(keyword)) {
				results.add(files[i]);
			}
		}
	}
}
