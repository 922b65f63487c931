/*
 * Compares File objects by BookShelfManager.getTimestamp. Equal timestamps are passed to a
 * PinyinFileComparator that each instance creates through its field initializer. clearCache does
 * nothing because nothing is cached.
 */
package com.nd.android.pandareader.browser.compare;

import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

/**
 * Orders files by timestamp, newest first, then by pinyin name.
 */
public final class FileTimeComparator implements CacheComparator {
    private PinyinFileComparator pinyinComparator = new PinyinFileComparator();

    /**
     * Only this constructor calls BookFileUtils.prepare(). The byte and char constructors skip it
     * but still get the pinyin comparator.
     */
    public FileTimeComparator() {
        this((byte) 0);
        BookFileUtils.prepare();
    }

    public FileTimeComparator(byte b) {
    }

    public FileTimeComparator(char c) {
    }

    @Override
    public final void clearCache() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // A null argument throws IllegalArgumentException, while a pair that is not two Files
        // compares as equal (0).
        if (obj != null && obj2 != null) {
            if (!(obj instanceof File) || !(obj2 instanceof File)) {
                return 0;
            }
            File file = (File) obj;
            File file2 = (File) obj2;
            long j = 0;
            long j2 = 0;
            if ((obj instanceof File) && (obj2 instanceof File)) {
                j2 = BookShelfManager.getTimestamp(file);
                j = BookShelfManager.getTimestamp(file2);
            }
            // The larger timestamp sorts first: 200 against 100 returns -1. Equal timestamps fall
            // through to the pinyin order of the names.
            return j2 < j ? 1 : j2 > j ? -1 : this.pinyinComparator.compare(obj, obj2);
        }
        throw new IllegalArgumentException("The file of one is null");
    }
}
