package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareader.bookshelf.ShelfItem;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;

import org.w3c.dom.Document;

import java.io.File;

/**
 * Runs while the waiting indicator shows after files were picked: tells the file service
 * (action=check) each file as a line "md5, tab, name, tab, size" and hands its answer, which says
 * per md5 whether to upload, to the file handler.
 */
final class WaitingTask implements Runnable {
	final ShakeShareActivity activity;

	WaitingTask(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		int count = ShakeShareActivity.buildSelectedBooks(activity);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < count; i++) {
			ShelfItem book = (ShelfItem) activity.selectedBooks.get(i);
			long size = new File((String) activity.selectedFiles.get(i)).length();
			body.append(book.info).append('\t').append(book.name).append('\t').append(size).append('\n');
		}
		Document document = null;
		if (count > 0) {
			DownloadManager manager = DownloadManager.getInstance(DownloadType.post);
			try {
				manager.setPostData(body.toString().getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				manager.setPostData(body.toString().getBytes());
			}
			document = manager.getDocument(ShakeShareActivity.buildFileServiceUrl(count) + "&action=check");
		}
		activity.fileHandler.sendMessage(activity.fileHandler.obtainMessage(0, document));
	}
}
