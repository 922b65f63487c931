/*
 * Acts on download messages for the chapter screen by their what code. 4300 redraws chapter rows,
 * 4301 asks the user to confirm a batch download and 4302 acts on a batch-download result. 4303
 * hides the waiting display, 4304 re-lays out the list, and any other code goes to Handler's
 * default handling.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;

final class ROChapterMessageHandler extends Handler {
	final ROChapterActivity activity;

	ROChapterMessageHandler(ROChapterActivity rochapteractivity) {
		activity = rochapteractivity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 4300) {
			activity.hideWaiting();
			// Nothing is redrawn while the list scrolls. When it is idle, only the visible rows
			// are rebound in place; if the list, the chapters or a non-empty String payload is
			// missing, the whole adapter is refreshed instead.
			if (activity.scrollState == 0)
				if (activity.listView != null
						&& activity.chapters != null
						&& message.obj != null
						&& (message.obj instanceof String)
						&& !TextUtils.isEmpty((String) message.obj))
					try {
						int firstVisiblePosition = activity.listView
								.getFirstVisiblePosition();
						int lastVisiblePosition = activity.listView
								.getLastVisiblePosition();
						for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++)
							if (i < activity.chapters.length) {
								// The start-chapter mark applies only on the page first opened, at
								// startChapterOffset.
								boolean isBookPage = activity.initialPage == activity.currentPage
										&& i == activity.startChapterOffset;

								// Child views are counted from the first visible row, so position
								// 12 with first visible 10 is child 2.
								ROChapterItem rochapteritem = (ROChapterItem) activity.listView
										.getChildAt(i - firstVisiblePosition);

								ChapterItemData chapterItemData = activity.chapters[i];
								ChapterListAdapter.bindChapterItem(i,
										chapterItemData, rochapteritem,
										activity.isPurchased(chapterItemData),
										isBookPage, activity.pageLoader);
							}
					} catch (Throwable throwable) {
						// A failure while rebinding is only logged, and the rows keep what they
						// showed.
						Logger.error(throwable);
					}
				else
					activity.refreshAdapter();
		} else if (message.what == 4301 && message.obj != null
				&& (message.obj instanceof ResultMessage)) {
			ResultMessage resultMessage = (ResultMessage) message.obj;
			View view = View.inflate(activity, R.layout.dialog_hit_download,
					null);
			if (view != null) {
				TextView textview = (TextView) view
						.findViewById(R.id.txt_batch_download);
				textview.setText(resultMessage.getMessage());
				CheckBox checkbox = (CheckBox) view
						.findViewById(R.id.chk_batch_payment);
				// The checkbox starts from the current batch setting; CheckBoxConfirmListener is
				// given the checkbox for the OK button.
				boolean flag = BatchDownloadManager.isBatchAllowed();
				checkbox.setChecked(flag);
				new DialogBuilder(activity)
						.setTitle(R.string.hite_humoral)
						.setView(view)
						.setPositiveButton(R.string.label_ok,
								new CheckBoxConfirmListener(this, checkbox))
						.setNegativeButton(R.string.label_cancel,
								new CancelDialogListener(this)).show();
			}
		} else if (message.what == 4302 && message.obj != null
				&& (message.obj instanceof ResultMessage)) {
			ResultMessage resultmessage = (ResultMessage) message.obj;
			if (resultmessage.getCode() == 0) {
				activity.refreshAdapter();
				// Code 0 redraws the list before BatchDownloadManager.startTaskIfIdle runs.
				BatchDownloadManager.startTaskIfIdle();
			} else if (resultmessage.getCode() == 5) {
				// Code 5 is turned into a 4301 message, so this handler shows the confirmation
				// dialog on a later pass.
				Object obj = obtainMessage(4301, resultmessage);
				sendMessage(((Message) (obj)));
			} else if (resultmessage.getCode() == -9) {
				// Code -9 only hides the waiting display and redraws the list.
				activity.hideWaiting();
				activity.refreshAdapter();
			} else {
				// Every other code refreshes the progress view if there is one and passes the
				// result to BatchDownloadManager.dispatchMessage.
				if (activity.onlineController != null)
					activity.onlineController.refreshProgress();
				BatchDownloadManager.dispatchMessage(activity, resultmessage,
						new EmptyMessageCallback(this));
			}
		} else if (message.what == 4303)
			activity.hideWaiting();
		else if (message.what == 4304) {
			if (activity.listView != null)
				activity.listView.requestLayout();
		} else {
			super.handleMessage(message);
		}
	}
}
