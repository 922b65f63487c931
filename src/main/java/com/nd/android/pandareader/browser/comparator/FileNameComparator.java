package com.nd.android.pandareader.browser.comparator;

import android.content.Context;

import com.nd.android.pandareader.browser.compare.PinyinNameComparator;
import com.nd.android.pandareader.browser.iconifiedText.FileItem;

import java.util.Comparator;

/**
 * Orders archive entries by name, Chinese names by pinyin (PinyinNameComparator); takes entry
 * names and FileItems (by label).
 */
public final class FileNameComparator implements Comparator<Object> {
    private final PinyinNameComparator names;

    public FileNameComparator(Context context) {
        names = new PinyinNameComparator(context);
    }

    private static Object nameOf(Object item) {
        return item instanceof FileItem ? ((FileItem) item).getLabel() : item;
    }

    @Override
    public int compare(Object a, Object b) {
        return names.compare(nameOf(a), nameOf(b));
    }
}
