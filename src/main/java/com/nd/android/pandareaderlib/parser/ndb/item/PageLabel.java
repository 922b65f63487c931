package com.nd.android.pandareaderlib.parser.ndb.item;

/**
 * The title of a kind of page of an online page magazine, as its index gives the kind of each
 * page: 0 an ordinary page (no title), 1 the cover, 3 the contents. The reader shows the title in
 * its toolbar in place of a page number.
 */
public final class PageLabel {
    public static final int TYPE_PAGE = 0;
    public static final int TYPE_COVER = 1;
    public static final int TYPE_CONTENTS = 3;

    private final int type;

    public PageLabel(int type) {
        this.type = type;
    }

    /** The title of the kind, "" for an ordinary page or a kind without one. */
    public String getTitle() {
        switch (type) {
        case TYPE_COVER:
            return "Cover";
        case TYPE_CONTENTS:
            return "Contents";
        default:
            return "";
        }
    }
}
