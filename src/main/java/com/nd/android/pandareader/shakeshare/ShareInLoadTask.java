package com.nd.android.pandareader.shakeshare;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a page of my shares for the left list of the upload page. count is the page to load up to
 * when the list was changed here (isEdit), so a reload keeps what was shown; -1 loads just page.
 */
final class ShareInLoadTask extends ShareLoadTask {
	private final boolean append;
	private final boolean isEdit;
	private final int count;
	private final int page;

	ShareInLoadTask(ShakeShareActivity activity, boolean append, boolean isEdit, int count, int page) {
		super(activity);
		this.append = append;
		this.isEdit = isEdit;
		this.count = count;
		this.page = page;
	}

	@Override
	public final void run() {
		activity.initLoader = this;
		activity.isLoadingShareIn = true;
		ArrayList books = new ArrayList();
		int first = isEdit && count > 0 ? 1 : page;
		int last = isEdit && count > 0 ? count : page;
		for (int p = first; p <= last; p++) {
			List part = loadPage("mine", p);
			if (part == null) {
				books = null;
				break;
			}
			books.addAll(part);
		}
		if (!isCancelled()) {
			Message msg = activity.listHandler.obtainMessage(0, last, append && !isEdit ? 1 : 0, books);
			activity.listHandler.sendMessage(msg);
		}
	}
}
