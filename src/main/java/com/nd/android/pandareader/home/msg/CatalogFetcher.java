package com.nd.android.pandareader.home.msg;

import android.app.Activity;

import com.nd.android.pandareader.bookread.book.BookChapter;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.zone.novelzone.ChapterCatalog;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * Fetches one page of a book's catalogue (ten chapters) in the catalogue's own format (see
 * ChapterCatalog) and gives its chapters as id and address. The counts describe the last page
 * fetched.
 */
public final class CatalogFetcher {
    /** Chapters on one page of this catalogue. */
    public static final int PAGE_SIZE = 10;

    private final Activity activity;
    private int chapterCount;
    private int recordCount;

    public CatalogFetcher(Activity activity) {
        this.activity = activity;
    }

    /** The chapters of page pageIndex (1 is the first) of the catalogue at bookUrl; null on failure. */
    public BookChapter[] fetchChapters(String bookUrl, String categoryId, int pageIndex) {
        StringBuffer url = new StringBuffer(bookUrl == null ? "" : bookUrl);
        CommonUtils.appendParam(url, "pi", new String[] { Integer.toString(pageIndex) });
        CommonUtils.appendParam(url, "ps", new String[] { Integer.toString(PAGE_SIZE) });
        ChapterCatalog catalog = new ChapterCatalog();
        ChapterItemData[] items;
        try {
            items = catalog.loadChapters(CommonUtils.buildUrl(activity, url.toString()), categoryId, categoryId);
        } catch (RuntimeException e) {
            Logger.error(e);
            return null;
        }
        if (items == null) {
            return null;
        }
        chapterCount = catalog.getRecordNum();
        recordCount = items.length;
        BookChapter[] chapters = new BookChapter[items.length];
        for (int i = 0; i < items.length; i++) {
            chapters[i] = new BookChapter(items[i].getFilePath(), items[i].getUrl());
        }
        return chapters;
    }

    /** The chapters of the whole book. */
    public int getChapterCount() {
        return chapterCount;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    /** The chapters on the page fetched. */
    public int getRecordCount() {
        return recordCount;
    }
}
