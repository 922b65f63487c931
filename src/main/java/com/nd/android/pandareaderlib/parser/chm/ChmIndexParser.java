package com.nd.android.pandareaderlib.parser.chm;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.List;

/**
 * Reads the contents of a CHM book.
 */
public final class ChmIndexParser {
    private ChmIndexParser() {
    }

    /** The book's contents entries, or null when the file cannot be read as a CHM book. */
    public static List<CHMIndex> parse(String path) {
        if (path == null) {
            return null;
        }
        try {
            return ChmFile.open(path).getIndex();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
