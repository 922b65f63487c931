/*
 * Loads the chapter after the host's currentIndex on a background thread and hands it to the
 * ChapterLoader when it is free or purchased. If that chapter's order is past the last loaded
 * chapter, the next catalogue page is fetched through host.parser. Otherwise the chapter is looked
 * up in host.chapters. The thread reads host fields but writes none of them.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.chapter.loader.ChapterLoader;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareaderlib.util.Logger;

final class ChapterLoadThread extends Thread {
    final BookChapters host;
    private final ChapterLoader listener;
    private final boolean reload;

    ChapterLoadThread(BookChapters host, ChapterLoader listener, boolean reload) {
        this.host = host;
        this.listener = listener;
        this.reload = reload;
    }

    public final void run() {
        try {
            // Waits half a second before loading; an interruption only cuts the wait short.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            Logger.debug(e);
        }

        int currentOrder = host.currentIndex + 1;
        // host.chapters must be non-empty; chapter orders are compared here, not array indices.
        if (currentOrder > host.chapters[host.chapters.length - 1].getOrder()) {
            // The next chapter is beyond the loaded list, so fetch the following page
            String realBookUrl = CommonUtils.buildUrl(host.listUrl);
            StringBuffer sb = new StringBuffer(realBookUrl);
            // pi and ps are added only when the URL lacks them; with loadedPage 2 the request asks
            // for page 3 with 20 entries.
            if (sb.indexOf("?pi=") < 0 && sb.indexOf("&pi=") < 0) {
                CommonUtils.appendParam(sb, "pi", new String[] { "" + (host.loadedPage + 1) });
            }

            if (sb.indexOf("?ps=") < 0 && sb.indexOf("&ps=") < 0) {
                CommonUtils.appendParam(sb, "ps", new String[] { "20" });
            }

            String url = sb.toString();
            ChapterItemData[] chapters = null;

            try {
                chapters = host.parser.loadChapters(url, host.siteId, host.bookId);
            } catch (Exception e) {
                // loadChapters reports failures as unchecked exceptions, which land here and are
                // treated like an empty result.
                Logger.error(e);
                chapters = null;
            }

            if(chapters != null) {
                for (int i = 0; i <= chapters.length - 1; i++) {
                    chapters[i].setSiteId(host.siteId);
                    chapters[i].setBookId(host.bookId);
                    chapters[i].setPageIndex(host.loadedPage + 1);
                    // Orders continue from currentOrder, so currentOrder 41 numbers the fetched
                    // page 41, 42 and so on, and its first chapter is the target.
                    chapters[i].setOrder(currentOrder + i);
                }
            }

            ChapterItemData targetChapter = null;
            if (chapters != null) {
                for (ChapterItemData chapter : chapters) {
                    if (chapter.getOrder() == currentOrder) {
                        targetChapter = chapter;
                        break;
                    }
                }
            }

            // A paid chapter that is not purchased is skipped silently, and the loader is not
            // called.
            if (targetChapter != null && (!targetChapter.isPaid() || host
                    .isPurchased(targetChapter))) {
                listener.loadChapterById(host.parser, chapters, currentOrder, reload);
            }
            return;
        }

        ChapterItemData targetChapter = null;
        for (ChapterItemData chapter : host.chapters) {
            if (chapter.getOrder() == host.currentIndex + 1) {
                targetChapter = chapter;
                break;
            }
        }

        if (targetChapter != null && (!targetChapter.isPaid() || host
                .isPurchased(targetChapter))) {
            listener.loadChapterById(host.parser, host.chapters, host.currentIndex + 1, reload);
        }
    }
}
