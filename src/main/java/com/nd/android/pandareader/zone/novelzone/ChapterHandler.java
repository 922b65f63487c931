/*
 * Handler that consumes load results from ChapterDataLoader and timeouts from ProgressTimerTask.
 * Message what 1 means failure or timeout; any other what means a load finished. On success it
 * builds a ChapterListAdapter from activity.chapters, shows "current/total" in pageText, restores
 * the list position and may open a chapter automatically. isLoaded works as a one-shot flag: a
 * failure sets it, and the next non-1 message is then skipped, which also clears the flag.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * Handles network response messages for chapter loading.
 * Displays loaded chapters or updates UI with error states.
 */
final class ChapterHandler extends  Handler{

	final ROChapterActivity activity;

	ChapterHandler(ROChapterActivity activity) {
		this.activity = activity;
	}

	/**
	 * Processes messages from chapter fetch threads and updates the activity UI.
	 */
	@Override
	public final void handleMessage(Message message) {
		// The load state is reset and the waiting view hidden before finishRequested is checked,
		// so both happen even when the activity is finishing.
		ROChapterActivity.resetLoadState(activity);
		activity.hideWaiting();
		if (!activity.finishRequested) {
			int what = message.what;
			if (what == 1) {
				// Recovers currentPage from the "page/total" label, so "3/12" gives 3. A
				// non-numeric prefix is logged and leaves currentPage unchanged.
				String pageText = activity.pageText.getText().toString();
				if (!TextUtils.isEmpty(pageText)) {
					int slashIndex = pageText.lastIndexOf("/");
					if (slashIndex != -1) {
						String str = pageText.substring(0, slashIndex);
						if (!TextUtils.isEmpty(str)) {
							try {
								activity.currentPage = Integer.parseInt(str);
							} catch (NumberFormatException e) {
								Logger.debug(e);
							}
						}
					}
				}
				activity.timeoutTimer.cancel();
				int resId = !DownloadManager.isNetworkAvailable() ? R.string.common_message_netConnectFail : R.string.network_error;
				// Setting isLoaded makes the next completion message, such as data arriving after
				// a timeout, fall into the branch at the end that only clears the flag.
				activity.isLoaded = true;
				ROChapterActivity.resetPageState(activity);
				activity.setLoadState(1);
				ToastUtil.show(resId);
				return;
			}
			if (!activity.isLoaded) {
				activity.timeoutTimer.cancel();
				if (activity.chapters == null) {
					ROChapterActivity.resetPageState(activity);
					activity.setLoadState(1);
					int resId = !DownloadManager.isNetworkAvailable() ? R.string.common_message_netConnectFail : R.string.network_error;
					ToastUtil.show(resId);
				} else {
					ROChapterActivity.prepareAdapter(activity);
					// The current-chapter highlight is passed only while the initial page is
					// shown; -1 means no highlight.
					int currentChapterIndex = activity.initialPage == activity.currentPage ? activity.startChapterOffset : -1;
					activity.chapterAdapter = new ChapterListAdapter(
							activity.ChapterAdapter,
							activity.chapters, currentChapterIndex,
							activity.pageLoader, activity);
					activity.chapterAdapter.setSelectedKeys(activity.getPurchasedChapters());
					// A pendingIndex above pageTotal is shown as the total, so page 2 with
					// pageTotal 5 and pendingIndex 8 reads "2/8".
					if (activity.pendingIndex > activity.pageTotal) {
						activity.pageText.setText(activity.currentPage + "/" + activity.pendingIndex);
					} else {
						activity.pageText.setText(activity.currentPage + "/" + activity.pageTotal);
					}
					activity.listView.setAdapter(activity.chapterAdapter);
					activity.refreshAdapter();
					activity.listView.invalidate();
					if (activity.initialPage == activity.currentPage) {
						activity.listView.setSelection(activity.chapterOffset);
						activity.listView.requestFocus();
					}

					// On a forced reload the row is arg1 modulo the page size (arg2, or 20 if not
					// positive); chapterCount 45 with size 20 selects row 5.
					if (message.obj != null && message.obj instanceof Boolean
							&& (Boolean) message.obj) {
						int pageSize = message.arg2 > 0 ? message.arg2 : 20;
						activity.listView.setSelection(message.arg1 % pageSize);
					}
					// Integer.MIN_VALUE marks that no chapter action is pending.
					if (activity.ndactionChapterIndex != Integer.MIN_VALUE) {
						activity.onChapterClick(activity.chapterOffset);
						activity.chapterAutoOpened = true;
					} else {
						activity.chapterAutoOpened = false;
					}

					ROChapterActivity.restoreScroll(activity);

					// Coming back from the previous page opens row 19, the last row of a 20-row
					// page; arriving from the next page opens row 0.
					if (activity.backFromPrevious) {
						ROChapterActivity.jumpToLastItem(activity);
						activity.onChapterClick(19);
					} else if (activity.forwardFromNext) {
						ROChapterActivity.jumpToFirstItem(activity);
						activity.onChapterClick(0);
					}

					ROChapterActivity.resetPageState(activity);
					activity.setLoadState(0);
				}
			} else {
				activity.isLoaded = false;
			}
		}
	}

}
