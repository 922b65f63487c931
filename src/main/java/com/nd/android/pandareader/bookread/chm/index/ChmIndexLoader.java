package com.nd.android.pandareader.bookread.chm.index;

import com.nd.android.pandareader.bookread.chm.index.adapter.ChmIndexAdapter;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

import java.util.List;

/**
 * Builds the contents list of a CHM book. The position of an entry in the adapter is the chapter
 * index the reader gets back, the same position it has in ChmFile.getIndex.
 */
public final class ChmIndexLoader {
    private ChmIndexLoader() {
    }

    /** Returns null when there are no entries (the book could not be read). */
    public static ChmIndexAdapter createAdapter(List<CHMIndex> entries) {
        return entries == null ? null : new ListAdapter(entries);
    }

    private static final class ListAdapter extends ChmIndexAdapter {
        private final List<CHMIndex> entries;

        ListAdapter(List<CHMIndex> entries) {
            this.entries = entries;
        }

        @Override
        public final CHMIndex getIndexItem(int position) {
            return position >= 0 && position < entries.size() ? entries.get(position) : null;
        }

        @Override
        public final int getCount() {
            return entries.size();
        }
    }
}
