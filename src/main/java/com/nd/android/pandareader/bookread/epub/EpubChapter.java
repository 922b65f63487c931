package com.nd.android.pandareader.bookread.epub;

/**
 * One entry of an EPUB book's table of contents. The level is 1 for a top-level chapter and one
 * more for each level of nesting; the expanded flag is the contents screen's state for it.
 */
public final class EpubChapter {
    private final String name;
    private final String href;
    private final int level;
    boolean children;
    private boolean expanded;

    public EpubChapter(String name, String href, int level) {
        this.name = name;
        this.href = href;
        this.level = level;
    }

    public final String getName() {
        return name;
    }

    /** The chapter's document inside the book, relative to the book root. */
    public final String getHref() {
        return href;
    }

    public final int getLevel() {
        return level;
    }

    public final boolean hasChildren() {
        return children;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
