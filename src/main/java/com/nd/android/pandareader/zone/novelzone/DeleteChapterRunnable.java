/*
 * Deletes files under the book's download directory through FileDeleter, with ChapterFileFilter
 * choosing which ones go. It then shows a success toast, asks the activity to refresh, and updates
 * the online progress view if there is one.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

final class DeleteChapterRunnable implements Runnable {
	final ChapterDeleteCallbackImpl owner;
	private final File file;
	private final String originalPath;
	private final String renamedFile;

	DeleteChapterRunnable(
			ChapterDeleteCallbackImpl chapterdeletecallbackimpl, File file1,
			String s, String s1) {
		owner = chapterdeletecallbackimpl;
		file = file1;
		renamedFile = s;
		originalPath = s1;
	}

	public final void run() {
		// The .NDE path is the filter's first prefix and the original path its second.
		FileDeleter.delete(file, new ChapterFileFilter(this, renamedFile,
				originalPath));
		ToastUtil.show(R.string.delete_success);
		owner.activity.requestRefresh();
		if (owner.activity.onlineController != null)
			owner.activity.onlineController.refreshProgress();
	}
}
