package com.nd.android.pandareader.zone.novelzone;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Told how opening a chapter went: what 2 opens the file in chapterContent in the reader (request
 * 3, whose result 1 or 2 steps to the previous or next chapter), what 1 reports the failure. When
 * the reader opened the catalogue, the chapter goes back to it as the result instead.
 */
final class ReadHandler extends Handler {

	final ROChapterActivity activity;

	ReadHandler(ROChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		ROChapterActivity.resetLoadState(activity);
		activity.hideWaiting();
		if (activity.clickCancelled || activity.isFinishing()) {
			return;
		}
		switch (message.what) {
		case 1:
			ToastUtil.show(DownloadManager.isNetworkAvailable() ? R.string.network_error
					: R.string.common_message_netConnectFail);
			break;
		case 2:
			if (TextUtils.isEmpty(activity.chapterContent)) {
				ToastUtil.show(R.string.network_error);
				return;
			}
			Intent intent = buildReaderIntent();
			if ("TextViewer".equals(activity.getIntent().getStringExtra("from"))) {
				activity.setResult(ROChapterActivity.RESULT_OK, intent);
				activity.finish();
			} else {
				activity.startActivityForResult(intent, 3);
			}
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}

	/** The reader on the chapter file, with the book and the chapter's place in the catalogue. */
	private Intent buildReaderIntent() {
		Intent intent = new Intent(activity, TextViewerActivity.class);
		int index = activity.currentChapterIndex;
		intent.putExtra("absolutePath", activity.chapterContent);
		intent.putExtra("ro", true);
		intent.putExtra("from", "chapteractivity");
		intent.putExtra("chapterIndex", (activity.currentPage - 1) * 20 + index);
		if (activity.chapters != null && index >= 0 && index < activity.chapters.length) {
			intent.putExtra("chapterName", activity.chapters[index].getTitle());
		}
		intent.putExtra("bookID", activity.ChapterAdapter);
		intent.putExtra("siteID", activity.siteId);
		intent.putExtra("siteFlag", 1);
		intent.putExtra("bookid", activity.ChapterAdapter);
		intent.putExtra("bookId", activity.ChapterAdapter); // the reader's name for it (ViewerActivity)
		intent.putExtra("bookname", activity.bookName);
		intent.putExtra("siteid", activity.siteId);
		intent.putExtra("chaptersurl", activity.chaptersUrl);
		intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
		return intent;
	}
}
