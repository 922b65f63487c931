/*
 * Handles chapter-loading results for a ChapterLauncher. A loaded message caches chapter data and
 * prefetches the next chapter. An open message launches the chapter through
 * ChapterLauncher.launchChapter. Network-error and slow messages show a toast and hide the owner's
 * waiting indicator. An executeType of 1 in args suppresses the toasts and the launch, but not the
 * caching or the hiding. Other codes fall through to ChapterLoadHandler.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;

final class ChapterResultHandler extends ChapterLoadHandler {
    final ChapterLauncher owner;

    ChapterResultHandler(ChapterLauncher launcher) {
        super();
        owner = launcher;
    }

    @Override
    public final void handleMessage(Message message) {
        // Becomes true only when the network is reported available, and it selects which toast
        // text is shown.
        boolean failure = false;
        switch (message.what) {
            case MSG_LOADED:
                // On MSG_LOADED, caches the count and names on the owner, then downloads the following
                // chapter unless it is already on disk or downloading. Errors are only logged, so
                // a failed prefetch never blocks the current chapter.
                owner.pageCount = getChapterCount();
                owner.chapterNames = getChapterNames();
                owner.loader.setCurrentChapter(owner.chapterIndex);
                int nextIndex = owner.chapterIndex + 1;
                try {
                    FileInfo nextInfo = BookFileUtils.getFileInfo(owner.loader.getChapterPath(nextIndex), 0L);
                    if (!nextInfo.mainExists && !nextInfo.backupExists) {
                         owner.loader.downloadChapter(nextIndex);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                return;
            case MSG_NETWORK_ERROR:
                // args may be null, and a missing executeType counts as 0, so toasts show by
                // default. Example: network available gives network_error, unavailable gives
                // common_message_netConnectFail.
                if (owner.args == null || owner.args.getInt("executeType", 0) != 1) {
                    if (DownloadManager.isNetworkAvailable()) {
                        failure = true;
                    }
                    ToastUtil.show(failure ? R.string.network_error : R.string.common_message_netConnectFail);
                }
                // The waiting indicator is hidden whatever executeType is, but only when the
                // activity is a BaseActivity.
                if (owner.activity != null && (owner.activity instanceof BaseActivity)) {
                    ((BaseActivity) owner.activity).hideWaiting();
                }
                return;
            case MSG_OPEN:
                if (owner.args == null || owner.args.getInt("executeType", 0) != 1) {
                    // message.obj must be an Integer chapter index.
                    int chapter = ((Integer) message.obj).intValue();
                    ChapterLauncher.launchChapter(owner, chapter);
                    return;
                }
                return;
            case MSG_SLOW:
                // Same choice as the error case, with network_slow as the message when the network
                // is available.
                if (owner.args == null || owner.args.getInt("executeType", 0) != 1) {
                    if (DownloadManager.isNetworkAvailable()) {
                        failure = true;
                    }
                    ToastUtil.show(failure ? R.string.network_slow : R.string.common_message_netConnectFail);
                }
                if (owner.activity != null && (owner.activity instanceof BaseActivity)) {
                    ((BaseActivity) owner.activity).hideWaiting();
                }
                return;
            default:
                super.handleMessage(message);
        }
    }
}
