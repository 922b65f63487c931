package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;

import java.util.List;

/**
 * Handles the chapter list loading results for the activity.
 *
 */
final class PageLoadHandler extends ChapterLoadHandler {
  final NdbType1OnlineActivity activity;

  PageLoadHandler(NdbType1OnlineActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    // MSG_LOADED delivers a loaded chapter list, MSG_NETWORK_ERROR and MSG_SLOW report network failures, MSG_OPEN asks
    // for a page index to be loaded, and other codes go to the base handler.
    switch (msg.what) {
    case MSG_LOADED:
      // Get the total chapter count.
      activity.chapterTotal = getChapterTotal();
      // The number of chapters tells the reader which one is the last.
      activity.bookChapterCount = getChapterCount();

      // Get the list for display.
      List chapters = getChapterNames();
      // On the initial load the list UI is filled in; otherwise names are only stored and the next
      // chapter is prefetched.
      if (activity.needsInitialLoad) {
        if (chapters.size() == 0) {
          activity.hideWaiting();
          ToastUtil.show(DownloadManager.isNetworkAvailable() ? R.string.network_slow
              : R.string.common_message_netConnectFail);
          // An empty result closes the activity only when no names were shown before; an existing
          // list stays on screen.
          if (activity.chapterNames == null
              || activity.chapterNames.size() == 0) {
            activity.finish();
          }
          break;
        }
        activity.chapterNames = chapters;

        // Get the chapter position.
        int chapterIdx = activity.chapterIndex % 20;
        int selectedPageIdx = activity.chapterIndex / 20;

        // Store the loaded page index.
        activity.pageIndex = (Integer) msg.obj;

        // Update the index list.
        activity.pageAdapter.setItems(activity.chapterNames);
        activity.listView.setAdapter(activity.pageAdapter);
        activity.listView.invalidate();

        // Select the current chapter if it is on this page.
        if (selectedPageIdx == activity.pageIndex
            && chapterIdx < chapters.size()) {
          activity.listView.setSelection(chapterIdx);
          activity.listView.requestFocus();
          activity.pageAdapter.setSelectedIndex(chapterIdx);
        } else {
          activity.pageAdapter.setSelectedIndex(-1);
        }

        // Get the total available page count.
        if (activity.chapterTotal == 0) {
          activity.chapterTotal = getPageCount();
        }

        // Show the buttons and page number if multi-page.
        if (activity.chapterTotal > 1) {
          activity.pageBar.setVisibility(View.VISIBLE);
        } else {
          activity.pageBar.setVisibility(View.GONE);
        }

        // Update button and list states.
        activity.updatePageButtons();
        activity.setListState(activity.pageAdapter.getCount() > 0 ? 0 : 1);
        if (activity.chapterTotal > 1) {
          activity.pageText.setText("" + (activity.pageIndex + 1) + "/"
              + activity.chapterTotal);
        }

        // Page labels.
        if ((activity.pageIndex + 1) <= 1) {
          activity.prevButton.setText(activity
              .getString(R.string.contents_last_page));
        } else {
          activity.prevButton.setText(activity.getString(R.string.prev_page));
        }
        if ((activity.pageIndex + 1) >= activity.chapterTotal) {
          activity.nextButton.setText(activity
              .getString(R.string.contents_first_page));
        } else {
          activity.nextButton.setText(activity.getString(R.string.next_page));
        }
        activity.hideWaiting();
      } else {
        activity.chapterNames = chapters;
        activity.loader.setCurrentChapter(activity.chapterIndex);

        // Pre-fetch the next chapter.
        // 取下个章节
        int nextChapter = activity.chapterIndex + 1;
        // Resolution or download failures are only logged, so prefetching never interrupts this
        // message.
        try {
          // Do not pre-fetch if the file is already available.
          FileInfo fi = BookFileUtils.getFileInfo(activity.loader
              .getChapterPath(nextChapter), 0L);
          // A chapter already local or cached is not downloaded again.
          if (!(fi.mainExists || fi.backupExists)) {
            ChapterLoadHandler.downloadChapter(nextChapter);
          }
        } catch (Exception e) {
          Logger.error(e);
        }
      }
      break;
    case MSG_NETWORK_ERROR:
      ToastUtil.show(DownloadManager.isNetworkAvailable() ? R.string.network_error
          : R.string.common_message_netConnectFail);
      activity.hideWaiting();
      // Here the rule is the opposite of the empty-list case: a failure closes the activity only
      // when it is not the initial load.
      if (!activity.needsInitialLoad) {
        activity.finish();
      }
      break;
    case MSG_SLOW:
      ToastUtil
          .show(DownloadManager.isNetworkAvailable() ? R.string.network_slow
              : R.string.common_message_netConnectFail);
      activity.hideWaiting();
      if (!activity.needsInitialLoad) {
        activity.finish();
      }
      break;
    case MSG_OPEN:
      // msg.obj must be an Integer; null throws on unboxing.
      int pageIndex = (Integer) msg.obj;
      NdbType1OnlineActivity.openReader(activity, pageIndex);
      break;
    default:
      super.handleMessage(msg);
      break;
    }
  }
}
