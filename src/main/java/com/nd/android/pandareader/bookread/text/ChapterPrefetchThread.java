/*
 * Forward counterpart of ChapterLoadThread that uses the same message codes to drawHandler2. It
 * marks each LoadRequest next and increments chapterIndex where the other thread decrements it. It
 * tests the cached file through BookFileUtils and has no chapter-list bound check. The status-1
 * dialog is wired to PrefetchConfirmListener and PrefetchCancelListener. Only fromStart goes into
 * requests, stored as keepPosition; jumpMode is never set.
 */
package com.nd.android.pandareader.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.chapterdownload.ChapterState;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

final class ChapterPrefetchThread extends Thread {
	final TextViewerActivity activity;
	private final boolean fromStart;

	private final boolean forceReload;

	ChapterPrefetchThread(TextViewerActivity textviewer, boolean fromStart,
			boolean forceReload) {

		super();
		activity = textviewer;
		this.fromStart = fromStart;
		this.forceReload = forceReload;
	}

	@Override
	public final void run() {
		activity.recordStore.open();
		Cursor cursor = activity.recordStore.query(
				activity.bookKey, activity.chapterIndex);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String path = cursor.getString(0);
			// Existence is checked on the stored path, but the request carries
			// BookFileUtils.resolvePath of it, not the raw column value.
			if (BookFileUtils.exists(path)) {
				activity.bookAuthor = cursor.getString(10);
				activity.chapterCount = cursor.getInt(12);
				activity.sourceUrl = cursor.getString(14);
				Message message = new Message();
				LoadRequest loadrequest = new LoadRequest();
				loadrequest.setNext();
				loadrequest.setKeepPosition(fromStart);
				loadrequest.setPath(BookFileUtils.resolvePath(path));
				message.obj = loadrequest;
				message.what = 1;
				activity.drawHandler2.sendMessage(message);
				if (cursor != null) {
					cursor.close();
				}
				activity.recordStore.close();
				return;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// Fallback path: uiHandler gets code 4 with the Integer 1, and the store is closed before
		// requestChapter.
		activity.uiHandler.sendMessage(Message.obtain(activity.uiHandler, 4, Integer.valueOf(1)));
		activity.recordStore.close();
		ChapterState chapterstate = activity.requestChapter(0, Boolean.valueOf(true), forceReload, activity.isTextDrawReady());
		// No bound check against the chapter list here, so the returned status alone decides the
		// reply.
		if (chapterstate != null) {
			switch (chapterstate.getStatus()) {
			// The status-1 dialog gets its buttons here, and chapterIndex moves forward before the
			// state is posted with code 2.
			case 1:
				DialogBuilder dialogBuilder = chapterstate.getDialog();
				int confirmText = R.string.common_button_confirm;
				dialogBuilder.setPositiveButton(confirmText, new PrefetchConfirmListener(this, fromStart));
				int cancelText = R.string.common_button_cancel;
				dialogBuilder.setNegativeButton(cancelText, new PrefetchCancelListener(this));
				activity.chapterIndex++;
				Message dialogMessage = activity.drawHandler2.obtainMessage(2, chapterstate);
				activity.drawHandler2.sendMessage(dialogMessage);
				break;
			case 2:
			case 3:
			case 4:
			case 15:
				activity.chapterIndex++;
				Message stateMessage = activity.drawHandler2.obtainMessage(2, chapterstate);
				activity.drawHandler2.sendMessage(stateMessage);
				break;
			// Status 6 leaves chapterIndex unchanged. A price above 0 sends the state with code 8;
			// otherwise the local path goes with code 1.
			case 6:
				if (chapterstate.getPrice() > 0) {
					LoadRequest stateRequest = new LoadRequest();
					stateRequest.setNext();
					stateRequest.setChapterState(chapterstate);
					stateRequest.setKeepPosition(fromStart);
					activity.drawHandler2.sendMessage(activity.drawHandler2.obtainMessage(8, stateRequest));
				} else {
					LoadRequest pathRequest = new LoadRequest();
					pathRequest.setNext();
					pathRequest.setPath(chapterstate.getLocalPath());
					pathRequest.setKeepPosition(fromStart);
					activity.drawHandler2.sendMessage(activity.drawHandler2.obtainMessage(1, pathRequest));
				}
				break;
			case 13:
				activity.chapterIndex++;
				LoadRequest directionRequest = new LoadRequest();
				directionRequest.setNext();
				// The direction is "-1" here, against "1" in ChapterLoadThread, and this request
				// has no keepPosition set.
				directionRequest.setDirection("-1");
				activity.drawHandler2.sendMessage(activity.drawHandler2.obtainMessage(4, directionRequest));
				break;
			case 14:
				activity.chapterIndex++;
				activity.drawHandler2.sendEmptyMessage(6);
				break;
			// Every other status, and a null state below, increments chapterIndex and sends code
			// 3.
			default:
				activity.chapterIndex++;
				activity.drawHandler2.sendEmptyMessage(3);
				break;
			}
		} else {
			activity.chapterIndex++;
			activity.drawHandler2.sendEmptyMessage(3);
		}
	}
}
