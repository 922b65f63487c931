package com.nd.android.pandareaderlib.parser.ndb;

import com.nd.android.pandareaderlib.parser.ndb.model.NdbBook;

/**
 * Opens a text NDB book for the text reader.
 */
public final class NdbParser {
    private final MobileKeyProvider document;

    private NdbParser(MobileKeyProvider document) {
        this.document = document;
    }

    /** The file is read at once; a file that is no NDB book gives a book without chapters. */
    public static NdbParser open(String path) {
        return new NdbParser(MobileKeyProvider.open(path));
    }

    public final boolean isValid() {
        return document.isValid();
    }

    public final NdbBook getBook() {
        return new NdbBook(document);
    }
}
