package com.nd.android.pandareader.bookread.ndb;

/**
 * A file inside a comic archive: its entry name and its position in the archive's full entry
 * list, which extracting it needs.
 */
public final class NdbFileItem {
    public String fileName;
    public int index;
}
