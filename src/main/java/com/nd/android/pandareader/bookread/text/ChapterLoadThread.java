/*
 * Loads the chapter at the activity's chapterIndex on a background thread for reading backward,
 * and tells drawHandler2 what to do by message code. A cached record whose file still exists is
 * used at once. Otherwise the chapter is fetched through requestChapter and the returned status
 * picks the reply. Most outcomes decrement chapterIndex, but a found cached file and status 6
 * leave it unchanged. Every LoadRequest built here is marked previous and carries the fromStart,
 * jumpMode and keepPosition values given at construction.
 */
package com.nd.android.pandareader.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.chapterdownload.ChapterState;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

final class ChapterLoadThread extends Thread {
	final TextViewerActivity activity;
	private final boolean fromStart;
	private final int jumpMode;
	private final boolean keepPosition;
	/**
	 * Passed only to requestChapter, never put into a LoadRequest.
	 */
	private final boolean forceReload;

	ChapterLoadThread(TextViewerActivity textviewer,
			boolean fromStart, int jumpMode, boolean keepPosition, boolean forceReload) {

		super();
		activity = textviewer;
		this.fromStart = fromStart;
		this.jumpMode = jumpMode;
		this.keepPosition = keepPosition;
		this.forceReload = forceReload;
	}

	@Override
	public final void run() {
		// The record store opened here is closed on both paths. On the cached path it closes after
		// the message is sent; on the fallback path it closes before requestChapter.
		activity.recordStore.open();
		Cursor cursor = activity.recordStore.query(
				activity.bookKey, activity.chapterIndex);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Column 0 is the chapter file path. Columns 10, 12 and 14 give author, chapter count
			// and source URL, and they are copied into the activity only when that file exists.
			String path = cursor.getString(0);
			if ((new File(path)).exists()) {
				activity.bookAuthor = cursor.getString(10);
				activity.chapterCount = cursor.getInt(12);
				activity.sourceUrl = cursor.getString(14);
				Message message = new Message();
				LoadRequest loadrequest = new LoadRequest();
				loadrequest.setPrevious();
				loadrequest.setPath(path);
				loadrequest.setFromStart(fromStart);
				loadrequest.setJumpMode(jumpMode);
				loadrequest.setKeepPosition(keepPosition);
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
		// Reached when there is no row or its file is gone. uiHandler gets code 4 with the Integer
		// 1 before requestChapter is called.
		activity.uiHandler.sendMessage(Message.obtain(activity.uiHandler, 4, Integer.valueOf(1)));
		activity.recordStore.close();
		ChapterState chapterstate = activity.requestChapter(0, Boolean.valueOf(true), forceReload, activity.isTextDrawReady());
		// This bound check wins over any returned status. For example, with 10 chapters and
		// chapterIndex 10, 10 > 9, so the index drops to 9, the view is reset and code 5 is sent.
		if (activity.chapterList != null && activity.chapterIndex > -1 + activity.chapterList.getChapterCount()) {
			activity.chapterIndex--;
			activity.textDraw.reset();
			activity.drawHandler2.sendEmptyMessage(5);
		} else if (chapterstate != null) {
			switch (chapterstate.getStatus()) {
			case 1:
				// A status-1 state carries a dialog. Its buttons are wired to
				// ChapterLoadConfirmListener and ChapterLoadCancelListener before the state goes
				// to drawHandler2 with code 2.
				DialogBuilder dialogBuilder = chapterstate.getDialog();
				int confirmText = R.string.common_button_confirm;
				dialogBuilder.setPositiveButton(confirmText, new ChapterLoadConfirmListener(this, fromStart, jumpMode, keepPosition));
				int cancelText = R.string.common_button_cancel;
				dialogBuilder.setNegativeButton(cancelText, new ChapterLoadCancelListener(this));
				activity.chapterIndex--;
				Message dialogMessage = activity.drawHandler2.obtainMessage(2, chapterstate);
				activity.drawHandler2.sendMessage(dialogMessage);
				break;
			// These statuses go on with code 2, the same as status 1, but no buttons are added
			// here.
			case 2:
			case 3:
			case 4:
			case 15:
				activity.chapterIndex--;
				Message stateMessage = activity.drawHandler2.obtainMessage(2, chapterstate);
				activity.drawHandler2.sendMessage(stateMessage);
				break;
			// Status 6 keeps chapterIndex and takes the state's URL. A price above 0 sends the
			// whole state with code 8; otherwise only its local path goes with code 1.
			case 6:
				activity.sourceUrl = chapterstate.getUrl();
				if (chapterstate.getPrice() > 0) {
					new Message();
					LoadRequest stateRequest = new LoadRequest();
					stateRequest.setPrevious();
					stateRequest.setChapterState(chapterstate);
					stateRequest.setFromStart(fromStart);
					stateRequest.setJumpMode(jumpMode);
					stateRequest.setKeepPosition(keepPosition);
					activity.drawHandler2.sendMessage(activity.drawHandler2.obtainMessage(8, stateRequest));
				} else {
					LoadRequest pathRequest = new LoadRequest();
					pathRequest.setPrevious();
					pathRequest.setPath(chapterstate.getLocalPath());
					pathRequest.setFromStart(fromStart);
					pathRequest.setJumpMode(jumpMode);
					pathRequest.setKeepPosition(keepPosition);
					activity.drawHandler2.sendMessage(activity.drawHandler2.obtainMessage(1, pathRequest));
				}
				break;
			// Status 13 sends code 4 with direction "1" and no path.
			case 13:
				activity.chapterIndex--;
				LoadRequest directionRequest = new LoadRequest();
				directionRequest.setPrevious();
				directionRequest.setFromStart(fromStart);
				directionRequest.setJumpMode(jumpMode);
				directionRequest.setKeepPosition(keepPosition);
				directionRequest.setDirection("1");
				activity.drawHandler2.sendMessage(activity.drawHandler2.obtainMessage(4, directionRequest));
				break;
			// Status 14 sends the empty code 6.
			case 14:
				activity.chapterIndex--;
				activity.drawHandler2.sendEmptyMessage(6);
				break;
			// Any other status is handled the same as a null state: chapterIndex is decremented
			// and code 3 is sent.
			default:
				activity.chapterIndex--;
				activity.drawHandler2.sendEmptyMessage(3);
				break;
			}
		} else {
			activity.chapterIndex--;
			activity.drawHandler2.sendEmptyMessage(3);
		}
	}
}
