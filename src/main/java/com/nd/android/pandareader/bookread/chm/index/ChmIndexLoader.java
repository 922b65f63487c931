package com.nd.android.pandareader.bookread.chm.index;

import com.nd.android.pandareader.bookread.chm.index.adapter.ChmIndexAdapter;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.parser.chm.ChmFileFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the contents list of a CHM book: the entries whose page is an HTML page or an image. The
 * position of an entry in the adapter is the chapter index the reader gets back.
 */
public final class ChmIndexLoader {
    private ChmIndexLoader() {
    }

    /** Returns null when there are no entries (the book could not be read). */
    public static ChmIndexAdapter createAdapter(List<CHMIndex> entries) {
        if (entries == null) {
            return null;
        }
        ChmFileFilter filter = new ChmResourceFilter();
        final List<CHMIndex> accepted = new ArrayList<CHMIndex>();
        for (CHMIndex entry : entries) {
            String link = entry.getLink();
            if (link == null) {
                continue;
            }
            int anchor = link.indexOf('#');
            if (filter.accept(anchor >= 0 ? link.substring(0, anchor) : link)) {
                accepted.add(entry);
            }
        }
        return new ListAdapter(accepted);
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
