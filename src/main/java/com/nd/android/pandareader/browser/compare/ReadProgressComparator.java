/*
 * Sorts files, directories and zip entries by the read time stored in FavoriteDao records, most
 * recently read first, with PinyinFileComparator breaking ties. Paths that BookInfoLoader supports
 * are looked up by book id; other paths are looked up by path. A directory takes the latest time
 * among its direct children. Results stay in timeCache and bookInfoCache until clearCache. Each
 * uncached lookup opens and closes the DAO once.
 */
package com.nd.android.pandareader.browser.compare;

import android.text.TextUtils;

import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookread.info.BookInfoLoader;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipEntry;

public final class ReadProgressComparator implements CacheComparator {
    private PinyinFileComparator pinyinComparator = new PinyinFileComparator();
    private FavoriteDao favoriteDao = new FavoriteDao();
    /**
     * Maps a path or zip entry name to its read time. It stores 0 for missing records and failed
     * lookups, so those are not retried until clearCache.
     */
    private HashMap timeCache = new HashMap();
    /**
     * Maps a supported path to its loaded BookInfo, so each book is loaded only once.
     */
    private HashMap bookInfoCache = new HashMap();

    private long getTime(String str) {
        // Null or empty keys return 0 without touching either cache.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        Long l = (Long) this.timeCache.get(str);
        if (l == null) {
            FavoriteRecord favoriteRecord = null;
            if (BookInfoLoader.isSupported(str)) {
                BookInfo bookInfo = (BookInfo) this.bookInfoCache.get(str);
                if (bookInfo == null) {
                    bookInfo = BookInfoLoader.load(str);
                    this.bookInfoCache.put(str, bookInfo);
                }
                // The DAO is closed in finally whether the lookup succeeds or throws. An exception
                // leaves favoriteRecord null, which gives a time of 0.
                try {
                    this.favoriteDao.open();
                    favoriteRecord = this.favoriteDao.findByBookId(bookInfo.getId());
                } catch (Exception e) {
                    Logger.debug(e);
                } finally {
                    this.favoriteDao.close();
                }
            } else {
                try {
                    this.favoriteDao.open();
                    favoriteRecord = this.favoriteDao.findByPath(str);
                } catch (Exception e2) {
                    Logger.debug(e2);
                } finally {
                    this.favoriteDao.close();
                }
            }
            // No record gives 0, which sorts after any positive read time in compare.
            long e3 = favoriteRecord != null ? favoriteRecord.getReadTime() : 0;
            this.timeCache.put(str, e3);
            return e3;
        }
        return l.longValue();
    }

    // Latest time among the files directly inside a directory
    private long getDirectoryTime(File file) {
        long j = 0;
        // Missing paths and non-directories return 0 and are not cached.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return 0;
        }
        String absolutePath = file.getAbsolutePath();
        Long l = (Long) this.timeCache.get(absolutePath);
        if (l == null) {
            File[] listFiles = file.listFiles();
            // An empty or unreadable directory caches 0.
            if (listFiles == null || listFiles.length <= 0) {
                j = 0;
            } else {
                try {
                    // One DAO session covers all the children. An exception partway through keeps
                    // the maximum found so far, and that value is cached.
                    this.favoriteDao.open();
                    for (File file2 : listFiles) {
                        FavoriteRecord record = this.favoriteDao.findByPath(file2.getAbsolutePath());
                        j = Math.max(j, record != null ? record.getReadTime() : 0L);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    this.favoriteDao.close();
                }
            }
            this.timeCache.put(absolutePath, j);
            return j;
        }
        return l.longValue();
    }

    @Override
    public final void clearCache() {
        if (this.timeCache != null) {
            this.timeCache.clear();
        }
        if (this.bookInfoCache != null) {
            this.bookInfoCache.clear();
        }
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        long j = 0;
        if (obj == null || obj2 == null) {
            throw new IllegalArgumentException("The file of one is null");
        }
        File file = null;
        File file2 = null;
        boolean z = false;
        String str = null;
        String str2 = null;
        // Paths are set only for two existing Files. If either file is missing, both keys stay
        // null, both times are 0, and the pinyin order decides.
        if (obj instanceof File && obj2 instanceof File) {
            file = (File) obj;
            file2 = (File) obj2;
            if (file.exists() && file2.exists()) {
                // Directory times are used only when both are directories. A directory paired with
                // a file compares both by getTime on their paths.
                z = file.isDirectory() && file2.isDirectory();
                str = file.getAbsolutePath();
                str2 = file2.getAbsolutePath();
            }
        } else if ((obj instanceof ZipEntry) && (obj2 instanceof ZipEntry)) {
            // Zip entries are looked up by entry name.
            str = ((ZipEntry) obj).getName();
            str2 = ((ZipEntry) obj2).getName();
        }
        long j2 = 0;
        try {
            j2 = z ? getDirectoryTime(file) : getTime(str);
            if (z) {
                j = getDirectoryTime(file2);
            } else {
                j = getTime(str2);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // The newer read time sorts first: 500 against 300 returns -1. Equal times, including two
        // zeros, fall back to the pinyin order.
        return j2 < j ? 1 : j2 > j ? -1 : this.pinyinComparator.compare(obj, obj2);
    }
}
