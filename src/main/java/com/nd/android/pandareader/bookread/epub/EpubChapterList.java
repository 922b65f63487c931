package com.nd.android.pandareader.bookread.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents of an EPUB book as a flat list in reading order, each entry carrying its
 * nesting level.
 */
public final class EpubChapterList {
    private final String bookName;
    private final List<EpubChapter> chapters = new ArrayList<EpubChapter>();

    public EpubChapterList(String bookName) {
        this.bookName = bookName;
    }

    public final String getBookName() {
        return bookName;
    }

    /** Appends a chapter; a chapter deeper than the one before makes that one a parent. */
    public final void add(EpubChapter chapter) {
        if (!chapters.isEmpty()) {
            EpubChapter last = chapters.get(chapters.size() - 1);
            if (chapter.getLevel() > last.getLevel()) {
                last.children = true;
            }
        }
        chapters.add(chapter);
    }

    public final List<EpubChapter> getChapters() {
        return chapters;
    }
}
