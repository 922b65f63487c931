/*
 * Orders names with the same pinyin-table scheme as PinyinFileComparator. Names come from
 * NdbFileItem.fileName, or from String.valueOf for other types. The table loads through the given
 * Context, and the last dot and everything after it are removed before comparing. Null names sort
 * before non-null ones. A failed table load makes every comparison return 0, with nothing logged.
 */
package com.nd.android.pandareader.browser.compare;

import android.content.Context;

import com.nd.android.pandareader.bookread.ndb.NdbFileItem;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

public final class PinyinNameComparator implements CacheComparator {
    private short[] pinyinTable;

    public PinyinNameComparator(Context context) {
        this.pinyinTable = new short[20902];
        try {
            DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
            for (int i = 0; i < 20902; i++) {
                this.pinyinTable[i] = dataInputStream.readShort();
            }
            dataInputStream.close();
        } catch (Exception e) {
            // The table is dropped whole on any read error.
            this.pinyinTable = null;
        }
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        String valueOf;
        String valueOf2;
        if (this.pinyinTable == null) {
            return 0;
        }
        if ((obj instanceof NdbFileItem) && (obj2 instanceof NdbFileItem)) {
            valueOf = ((NdbFileItem) obj).fileName;
            valueOf2 = ((NdbFileItem) obj2).fileName;
        } else {
            valueOf = String.valueOf(obj);
            valueOf2 = String.valueOf(obj2);
        }
        // Only NdbFileItem.fileName can be null here, because String.valueOf never returns null.
        // Two nulls are equal, and a null first name sorts first.
        if (valueOf == null && valueOf2 == null) {
            return 0;
        }
        if (valueOf == null && valueOf2 != null) {
            return -1;
        }
        // By this point the first name is non-null. So this branch handles two non-null names, and
        // a null second name falls through to return 1.
        if (valueOf == null || valueOf2 != null) {
            // Removes the extension, so "a.txt" against "a.epub" compares "a" with "a" and returns
            // 0. Empty names and names without a dot are kept whole.
            int lastIndexOf = valueOf.lastIndexOf(".");
            if (!valueOf.equals("") && lastIndexOf != -1) {
                valueOf = valueOf.substring(0, lastIndexOf);
            }
            int lastIndexOf2 = valueOf2.lastIndexOf(".");
            if (!valueOf2.equals("") && lastIndexOf2 != -1) {
                valueOf2 = valueOf2.substring(0, lastIndexOf2);
            }
            int length = valueOf.length();
            int length2 = valueOf2.length();
            int i = 0;
            while (i < length && i < length2) {
                char charAt = valueOf.charAt(i);
                char charAt2 = valueOf2.charAt(i);
                if (charAt != charAt2) {
                    // Chinese characters are ordered by pinyin and sort after other characters
                    return (charAt < 19968 || charAt > 40869 || charAt2 < 19968 || charAt2 > 40869) ? (charAt < 19968 || charAt > 40869) ? (charAt2 < 19968 || charAt2 > 40869) ? charAt - charAt2 : -1 : 1 : this.pinyinTable[charAt - 19968] != this.pinyinTable[charAt2 - 19968] ? this.pinyinTable[charAt - 19968] - this.pinyinTable[charAt2 - 19968] : charAt - charAt2;
                }
                i++;
            }
            // When one base name is a prefix of the other, the shorter sorts first.
            return length - length2;
        }
        return 1;
    }

    @Override
    public final void clearCache() {
    }
}
