/*
 * Compares names character by character. Chinese characters from 19968 to 40869 are ordered by a
 * table read from the raw pinyin resource, and other characters by their code. Names come from
 * ZipEntry or File pairs, or from String.valueOf for anything else. If the table fails to load,
 * every comparison returns 0.
 */
package com.nd.android.pandareader.browser.compare;

import android.util.Log;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipEntry;

public class PinyinFileComparator implements CacheComparator {
    private static final String TAG = AppUtils.getTag(PinyinFileComparator.class);
    /**
     * Holds one short per character from 19968 to 40869 inclusive (40869 - 19968 + 1 = 20902). It
     * is null after a failed load.
     */
    private short[] pinyinTable;

    public PinyinFileComparator() {
        this.pinyinTable = new short[20902];
        try {
            DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(ApplicationInit.appContext.getResources().openRawResource(R.raw.pinyin)));
            for (int i = 0; i < 20902; i++) {
                this.pinyinTable[i] = dataInputStream.readShort();
            }
            dataInputStream.close();
        } catch (Exception e) {
            this.pinyinTable = null;
            Log.e(TAG, "[ComparatorFileByPinyin]", e);
        }
    }

    @Override
    public final void clearCache() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        String name;
        String name2;
        if (this.pinyinTable == null) {
            return 0;
        }
        if ((obj instanceof ZipEntry) && (obj2 instanceof ZipEntry)) {
            String name3 = ((ZipEntry) obj).getName();
            name2 = ((ZipEntry) obj2).getName();
            name = name3;
        } else if ((obj instanceof File) && (obj2 instanceof File)) {
            String name4 = ((File) obj).getName();
            name2 = ((File) obj2).getName();
            name = name4;
        } else {
            // Other or mixed types compare by their string forms; a null object becomes the text
            // "null".
            name = String.valueOf(obj);
            name2 = String.valueOf(obj2);
        }
        int length = name.length();
        int length2 = name2.length();
        int i = 0;
        while (i < length && i < length2) {
            char charAt = name.charAt(i);
            char charAt2 = name2.charAt(i);
            // Equal characters advance. Two different Chinese characters compare by table value,
            // and by code when the values match. In a mixed pair the Chinese character is greater
            // (1 or -1). Two non-Chinese characters compare by code.
            if (charAt == charAt2) {
                i++;
            } else if (charAt >= 19968 && charAt <= 40869 && charAt2 >= 19968 && charAt2 <= 40869) {
                return this.pinyinTable[charAt - 19968] != this.pinyinTable[charAt2 - 19968] ? this.pinyinTable[charAt - 19968] - this.pinyinTable[charAt2 - 19968] : charAt - charAt2;
            } else if (charAt2 < 19968 || charAt2 > 40869) {
                if (charAt < 19968 || charAt > 40869) {
                    return charAt - charAt2;
                }
                return 1;
            } else {
                return -1;
            }
        }
        // When one name is a prefix of the other, the shorter sorts first: "ab" against "abc"
        // gives 2 - 3 = -1.
        return length - length2;
    }
}
