package com.nd.android.pandareader.bookshelf;

import android.text.TextUtils;

import java.io.File;

/**
 * The tag of a shelf cover view: the item's index in the list, its file, and the key of the
 * download that is filling it (empty when the item is no download).
 */
public class BookShelfItemTag {
    private int index;
    private File file;
    private String key;

    public BookShelfItemTag(int index, File file, String key) {
        this.index = index;
        this.file = file;
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** A book that is still downloading stays where it is. */
    public boolean isLocked() {
        return !TextUtils.isEmpty(key);
    }
}
