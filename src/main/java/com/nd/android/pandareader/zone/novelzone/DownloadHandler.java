package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareaderlib.util.Logger;

import java.net.URLEncoder;

/**
 * Handles download-oriented Handler messages for the content page.
 */
final class DownloadHandler extends Handler {

	final ROChapterActivity activity;

	DownloadHandler(ROChapterActivity activity) {
		this.activity = activity;
	}

	/**
	 * Responds to download control messages posted from the UI.
	 */
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 1:
				// obj must be a numeric String; anything else makes parseInt throw
				// NumberFormatException.
				int pageIndex = Integer.parseInt((String)message.obj);
				new PageFetchThread(this, pageIndex).start();
				break;

			case 2:
				ChapterItemData chapter = (ChapterItemData) message.obj;
				// A null chapter, a missing chapterStore or a paid chapter skips the download
				// entirely.
				if (chapter != null && activity.chapterStore != null && !chapter.isPaid()) {
					String bookName = TextUtils.isEmpty(activity.bookName) ? activity.ChapterAdapter : activity.bookName;
					String chapterFile = chapter.getFilePath();
					// Every file except a .gif gets the zip extension appended to its local name.
					if (!chapterFile.endsWith(".gif")) {
						chapterFile = (new StringBuilder()).append(chapterFile).append(ChapterItemData.getZipExtension()).toString();
					}
					// /download/<bookName>/<chapterFile>
					String localChapterPath = (new StringBuilder())
						.append("/download/")
						.append(bookName)
						.append("/")
						.append(chapterFile).toString();

					String encodedName = URLEncoder.encode(chapter.getFileName());
					// URLEncoder turns spaces into '+', which is replaced with %20 for the URL
					// path, so "Chapter 1" becomes "Chapter%201".
					encodedName = encodedName.replace("+", "%20");
					String downloadUrl = (new StringBuilder(String.valueOf(activity.chapterStore.getNormalBaseUrl()))).append(encodedName).toString();
					Logger.debug(downloadUrl);
					
					Logger.debug(localChapterPath);

					// Submit the download request to the manager.
					ResultMessage resultMessage = DownloadManager.getInstance(DownloadType.get).download(downloadUrl, localChapterPath);
					// Only result code 0 counts as success; a null result or any other code leaves
					// the file unextracted.
					if (resultMessage != null && resultMessage.getCode() == 0) {
						// Downloaded; hand the local file on.
						BookChapters.extractZip(localChapterPath);
					}
				}
				break;

			default:
				break;
		}
	}

}
