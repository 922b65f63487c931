package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;
import com.nd.android.pandareaderlib.chapter.split.SplitChapter;

import java.util.List;

/**
 * The splitter's messages: progress goes on to the client; at the end the chapters and the state
 * are stored and the client is told. A failed or stopped split is stored as not finished.
 */
final class SplitResultHandler extends Handler {
	final SmartSplitChapter service;

	SplitResultHandler(SmartSplitChapter service) {
		this.service = service;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void handleMessage(Message message) {
		switch (message.what) {
			case ChapterSplitter.MSG_PROGRESS:
				service.progress = message.arg1;
				service.sendProgressMessage();
				break;
			case ChapterSplitter.MSG_DONE:
				List<SplitChapter> chapters = (List<SplitChapter>) message.obj;
				service.saveChapters(chapters);
				service.updateSplitState(true, chapters.size());
				service.markFinished();
				service.setProgress(100);
				service.notifyComplete();
				break;
			default:
				service.updateSplitState(false, 0);
				break;
		}
	}
}
