/*
 * Applies the same chapter-index handling as ChapterIndexCallback: it hides a visible loading
 * view, then jumps currentPage to the chapter's start page and calls showPage, but never touches
 * the page seek bar.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class ChapterIndexSimpleCallback extends PageListener {
    final CartoonOnlineActivity owner;

    ChapterIndexSimpleCallback(CartoonOnlineActivity activity) {
        owner = activity;
    }

    @Override
    public final void onSuccess(Object obj) {
        Integer index = (Integer) obj;
        if (owner.loadingView.getVisibility() == View.VISIBLE) {
            owner.loadingView.setVisibility(View.GONE);
            owner.loadingView.stopLoading();
        }
        int indexValue = index.intValue();
        // Example: index 2 with chapterPages entry "15" sets currentPage to 15. Index 0 skips the
        // lookup, and out-of-range indexes only hide the loading view.
        if (indexValue > 0 && indexValue < owner.chapterList.size()) {
            owner.currentPage = Integer.parseInt((String) owner.chapterPages.get(indexValue));
            owner.pendingPage = -1;
            CartoonOnlineActivity.showPage(owner);
        } else if (indexValue == 0) {
            owner.currentPage = 0;
            owner.pendingPage = -1;
            CartoonOnlineActivity.showPage(owner);
        }
    }
}
