package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

import com.nd.android.pandareader.setting.SettingManager;

/**
 * A choice in the sort dialog (by name, by time, by last read) is stored as the sort mode; when it
 * differs from the mode the dialog opened with, the shelf is sorted again.
 */
final class SortDialogListener implements DialogInterface.OnClickListener {
	private final BookShelfActivity activity;
	private int sortMode;
	private final int sortOrder;

	SortDialogListener(BookShelfActivity activity, int sortMode, int sortOrder) {
		this.activity = activity;
		this.sortMode = sortMode;
		this.sortOrder = sortOrder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which < 0) {
			return;
		}
		SettingManager settings = SettingManager.getInstance();
		settings.setSortMode(which);
		if (which != sortMode || settings.getSortOrder() != sortOrder) {
			sortMode = which;
			if (activity.isListMode && activity.listAdapter != null) {
				activity.listAdapter.refresh();
			} else {
				activity.refreshFileList();
			}
		}
	}
}
