/*
 * Minimal chapter record of a title and an index; the title constructor sets index to 0.
 */
package com.nd.android.pandareader.bookread.book;

public final class Chapter {
    int index;
    String title;

    public Chapter() {
    }

    public Chapter(String title) {
        this.index = 0;
        this.title = title;
    }

    public final int getIndex() {
        return index;
    }
}
