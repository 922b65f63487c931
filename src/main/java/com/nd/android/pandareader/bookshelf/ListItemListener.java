/*
 * Handles taps and long presses on list-mode rows. A tapped folder opens in the list, dropping
 * search results first if they are shown. A file matching an unfinished download toggles that
 * download, and any other file opens as a book. A long press stores the file as deleteTarget and
 * shows dialog 0.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

/**
 * A row of the list mode: a folder opens in the list, a download is paused or resumed, a book
 * opens; a long press asks to delete the entry (dialog 0).
 */
final class ListItemListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final BookShelfActivity activity;

	ListItemListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File) parent.getItemAtPosition(position);
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			if (activity.isListRefreshPending) {
				activity.isListRefreshPending = false;
				activity.listAdapter.setSearchMode(false);
			}
			activity.listAdapter.showFolder((ListView) activity.listContainer.findViewById(R.id.shelf_listview), file);
			return;
		}
		String key = downloadKey(file);
		if (key != null) {
			BookShelfActivity.toggleDownload(activity, key);
			return;
		}
		CoverClickListener.openBook(activity, file);
	}

	private String downloadKey(File file) {
		// With no download list or no download service, no file counts as a download, so every
		// file opens as a book.
		if (activity.downloadList == null || activity.listAdapter.getDownloadService() == null) {
			return null;
		}
		for (int i = 0; i < activity.downloadList.size(); i++) {
			DownloadData data = (DownloadData) activity.downloadList.get(i);
			// Paths are compared without case, and finished downloads are skipped, so their files
			// open as books.
			if (data != null && data.getState() != DownloadData.STATE_FINISHED && data.getPath() != null && data.getPath().equalsIgnoreCase(file.getPath())) {
				return data.getKey();
			}
		}
		return null;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File) parent.getItemAtPosition(position);
		if (file == null) {
			return false;
		}
		activity.deleteTarget = file;
		// removeDialog drops the cached dialog, so showDialog builds it again for the new
		// deleteTarget.
		activity.removeDialog(0);
		activity.showDialog(0);
		return true;
	}
}
