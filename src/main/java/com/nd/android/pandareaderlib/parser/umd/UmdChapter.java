package com.nd.android.pandareaderlib.parser.umd;

/**
 * One chapter of a UMD book: its title and the offset the book's chapter table gives for it. In a
 * text book the offset counts bytes of the UTF-16LE text; in a comic book it is a page index.
 */
public final class UmdChapter {
    private final String title;
    private final int offset;

    public UmdChapter(String title, int offset) {
        this.title = title;
        this.offset = offset;
    }

    public final String getTitle() {
        return title;
    }

    public final int getOffset() {
        return offset;
    }

    @Override
    public final String toString() {
        return title;
    }
}
