/*
 * Thread that downloads one chapter through the session. It posts what 1 with the local path, or
 * what 2 on failure, to loadResultHandler.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Message;

final class ChapterOpenThread extends Thread {
	final CommonBookChapterActivity activity;
	private final int chapterIndex;

	ChapterOpenThread(CommonBookChapterActivity chapteractivity, int i) {
		activity = chapteractivity;
		chapterIndex = i;
	}

	public final void run() {
		boolean result = activity.session.downloadChapter(chapterIndex, false);
		if (result) {
			Message message = new Message();
			message.what = 1;
			message.obj = activity.session.getLocalPath();
			activity.loadResultHandler.sendMessage(message);
		} else {
			activity.loadResultHandler.sendEmptyMessage(2);
		}
	}
}
