package com.nd.android.pandareaderlib.parser.chm;

/**
 * One entry of a CHM book's contents: the Name and Local parameters of a sitemap object.
 */
public final class CHMIndex {
    private final String title;
    private final String link;

    public CHMIndex(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public final String getTitle() {
        return title;
    }

    /** The entry's page inside the book, e.g. "html/ch1.htm". */
    public final String getLink() {
        return link;
    }
}
