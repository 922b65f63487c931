package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;
import com.nd.android.pandareader.zone.chapter.DownloadListener;

/**
 * Follows the batch download of the book's chapters: the menu's progress badge shows the total,
 * the rows of the chapters done are redrawn, and a payment result goes to the result handler
 * (4302), which asks for confirmation or reports it.
 */
final class OnlineDownloadListener extends DownloadListener {

	final ROChapterActivity activity;

	OnlineDownloadListener(ROChapterActivity activity) {
		this.activity = activity;
	}

	/** The task starts (on the thread that started it): the wait ends, the badge shows. */
	@Override
	public final void onStart() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.hideWaiting();
				if (activity.onlineController != null) {
					activity.onlineController.refreshProgress();
				}
			}
		});
	}

	@Override
	public final void onWait(int progress) {
		if (activity.onlineController != null) {
			activity.onlineController.updateProgress(progress);
		}
	}

	@Override
	public final void onProgress(int progress, String key) {
		if (activity.onlineController != null) {
			activity.onlineController.updateProgress(BatchDownloadManager.getTotal());
		}
		redraw(key);
	}

	@Override
	public final void onResult(ResultMessage resultMessage) {
		if (activity.resultHandler != null && resultMessage != null) {
			activity.resultHandler.sendMessage(activity.resultHandler.obtainMessage(4302, resultMessage));
		}
	}

	@Override
	public final void onChapterDone(String key) {
		redraw(key);
	}

	@Override
	public final void onEnd(int progress) {
		if (activity.onlineController != null) {
			activity.onlineController.showComplete();
		}
		redraw(null);
	}

	/** The rows of the chapter key (all rows when null) are drawn again. */
	private void redraw(String key) {
		if (activity.resultHandler != null) {
			activity.resultHandler.sendMessage(activity.resultHandler.obtainMessage(4300, key));
		}
	}
}
