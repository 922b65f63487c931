package com.nd.android.pandareader.zone.novelzone;

import android.text.TextUtils;

import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.util.Locale;

/**
 * The catalogue of an online book being read: the loaded chapters, the one being read and where
 * the list comes from (ChapterLoadThread reads these to find the next chapter). The static part
 * maps chapters to their files: a chapter arrives as a ZIP holding one .txt or .gif, unpacked
 * next to it under download/&lt;book&gt;/.
 */
public final class BookChapters {
    /** Chapters asked for per catalogue page. */
    public static final int PAGE_SIZE = 20;

    ChapterItemData[] chapters;
    int currentIndex;
    String listUrl;
    int loadedPage;
    ChapterCatalog parser;
    String siteId;
    String bookId;

    /** A free chapter, or one this user has bought (the purchased ids are fetched once). */
    final boolean isPurchased(ChapterItemData chapter) {
        return PaymentUtils.isChapterPurchased(bookId, chapter);
    }

    /**
     * The URL of one catalogue page: the book's own catalogue URL with the page (pi) and its size
     * (ps) added, or, without one, the shop's catalogue URL for the book. Missing ids are taken
     * from book when given.
     */
    public static String buildUrl(String chaptersUrl, Book book, String bookId, String bookName, String siteId, int page) {
        if (TextUtils.isEmpty(chaptersUrl) && book != null) {
            chaptersUrl = book.getFilePath();
        }
        if (!TextUtils.isEmpty(chaptersUrl)) {
            StringBuffer url = new StringBuffer(chaptersUrl);
            CommonUtils.appendParam(url, "pi", new String[] { Integer.toString(page) });
            CommonUtils.appendParam(url, "ps", new String[] { Integer.toString(PAGE_SIZE) });
            return url.toString();
        }
        if (book != null) {
            bookId = TextUtils.isEmpty(bookId) ? book.getBookId() : bookId;
            siteId = TextUtils.isEmpty(siteId) ? book.getSiteId() : siteId;
            bookName = TextUtils.isEmpty(bookName) ? book.getName() : bookName;
        }
        return UrlBuilder.buildChapterListUrl(bookId, bookName, siteId, page, PAGE_SIZE);
    }

    /** The readable file of a downloaded chapter, null while it is not downloaded. */
    public static String resolveChapterPath(ChapterItemData chapter) {
        // The chapter id (file path) names the download in the book's folder, as the catalogue and
        // the batch download save it: download/<book>/<id>.zip (a .gif keeps its name).
        String path = chapter.getFilePath();
        String name = TextUtils.isEmpty(path) ? chapter.getFileName()
                : path + (path.endsWith(".gif") ? "" : ChapterItemData.getZipExtension());
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String folder = TextUtils.isEmpty(chapter.getSubtitle()) ? chapter.getBookId() : chapter.getSubtitle();
        return resolveLocalPath("download/" + FileDeleter.sanitizeName(folder) + "/" + name);
    }

    /**
     * The readable file for a chapter path (relative to the storage roots): the .txt or .gif
     * unpacked from it when it names a ZIP, else the file itself; null when none exists.
     */
    public static String resolveLocalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String base = stripZip(path);
        if (base != null) {
            String text = BookFileUtils.findExistingPath(base + ".txt");
            return text != null ? text : BookFileUtils.findExistingPath(base + ".gif");
        }
        return BookFileUtils.findExistingPath(path);
    }

    /**
     * Unpacks the chapter ZIP at path next to itself (its content takes the ZIP's name) and
     * returns the chapter: the text of a .txt, the file path of anything else; null when the ZIP
     * cannot be unpacked.
     */
    public static String extractZip(String path) {
        String zip = BookFileUtils.findExistingPath(path);
        String base = stripZip(path);
        if (zip == null || base == null) {
            return null;
        }
        File zipFile = new File(zip);
        String name = new File(base).getName();
        ResultMessage result = ArchiveUtils.unzip(zip, zipFile.getParent(), name);
        if (result == null || result.getCode() != 0) {
            return null;
        }
        String[] entries = ArchiveUtils.listEntries(zip);
        if (entries == null || entries.length == 0) {
            return null;
        }
        String entry = entries[0];
        int dot = entry.lastIndexOf('.');
        File content = new File(zipFile.getParent(), name + (dot >= 0 ? entry.substring(dot) : ""));
        if (entry.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
            return BookFileUtils.readText(content.getAbsolutePath());
        }
        return content.getAbsolutePath();
    }

    /** The path without its ".zip", null when it names no ZIP. */
    private static String stripZip(String path) {
        return path.toLowerCase(Locale.ENGLISH).endsWith(".zip") ? path.substring(0, path.length() - 4) : null;
    }
}
