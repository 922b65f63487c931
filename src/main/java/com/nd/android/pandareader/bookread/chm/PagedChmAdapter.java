/*
 * Presents another ChmIndexAdapter 20 entries at a time, mapping row r of the current page to
 * source entry pageIndex*20+r. Every page move goes through seekTo, which sets pageIndex and keeps
 * a row selected only when it is the source's selected entry.
 */
package com.nd.android.pandareader.bookread.chm;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareader.bookread.chm.index.adapter.ChmIndexAdapter;

final class PagedChmAdapter extends ChmIndexAdapter {
    private int pageIndex;
    private ChmIndexAdapter source;
    private int totalCount;
    private int positionInPage;

    public PagedChmAdapter(ChmIndexAdapter source) {
        this.itemHeight = AppUtils.dipToPx(60.0F);
        this.source = source;
        this.totalCount = source.getCount();
        // Starts on the page holding the source's selected entry; e.g. selection 45 gives page 2
        // with row 5 selected.
        this.positionInPage = this.seekTo(source.getSelectedPosition());
    }

    public final int getPositionInPage() {
        return positionInPage;
    }

    public final int seekTo(int position) {
        pageIndex = position / 20;
        int abs = position % 20;
        // The inherited selectedPosition is page-relative and is -1 whenever the page being sought
        // starts anywhere other than the source's selected entry.
        if (position == source.getSelectedPosition())
            selectedPosition = abs;
        else
            selectedPosition = -1;
        return abs;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final int toAbsolutePosition(int position) {
        return pageIndex * 20 + position;
    }

    public final int getPageCount() {
        // Ceiling division: 45 entries give (45+19)/20 = 3 pages, 40 give 2, and 0 or fewer give
        // none.
        return totalCount <= 0 ? 0 : (totalCount + 20 - 1) / 20;
    }

    public final boolean jumpToPage(int page) {
        if (page >= 0 && page < this.getPageCount()) {
            seekTo(page * 20);
            return true;
        }
        return false;
    }

    @Override
    public final CHMIndex getIndexItem(int position) {
        return this.source.getIndexItem(this.pageIndex * 20 + position);
    }

    public final boolean hasNextPage() {
        // True while pageIndex is below the last page index: for 45 entries that limit is 2-0=2,
        // for 40 it is 2-1=1.
        return this.pageIndex < this.totalCount / 20
                - (this.totalCount % 20 == 0 ? 1 : 0);
    }

    public final boolean hasPreviousPage() {
        return this.pageIndex > 0;
    }

    public final boolean nextPage() {
        if (this.hasNextPage()) {
            seekTo((this.pageIndex + 1) * 20);
            return true;
        }
        return false;
    }

    public final boolean previousPage() {
        if (this.hasPreviousPage()) {
            this.seekTo((this.pageIndex - 1) * 20);
            return true;
        }
        return false;
    }

    @Override
    public final int getCount() {
        // Full pages have 20 rows and a short last page has the remainder, e.g. 5 rows for 45
        // entries; when the count is a multiple of 20, every page below count/20 has 20 rows.
        return this.pageIndex < this.totalCount / 20 ? 20 : this.totalCount % 20;
    }
}
