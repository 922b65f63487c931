/*
 * Moves a CartoonOnlineActivity to the first page of a chapter once a chapter index arrives, and
 * keeps the page seek bar in step with it.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class ChapterIndexCallback extends PageListener {
    final CartoonOnlineActivity owner;

    ChapterIndexCallback(CartoonOnlineActivity activity) {
        owner = activity;
    }

    @Override
    public final void onSuccess(Object obj) {
        // obj must be an Integer chapter index. The loading view is hidden first.
        Integer index = (Integer) obj;
        if (owner.loadingView.getVisibility() == View.VISIBLE) {
            owner.loadingView.setVisibility(View.GONE);
            owner.loadingView.stopLoading();
        }
        int indexValue = index.intValue();
        // Index 0 maps straight to page 0. Other indexes below chapterList.size() read their start
        // page from chapterPages as a decimal string, e.g. index 3 with entry "42" shows page 42.
        // Negative or larger indexes leave the page unchanged.
        if (indexValue > 0 && indexValue < owner.chapterList.size()) {
            owner.currentPage = Integer.parseInt((String) owner.chapterPages.get(indexValue));
            owner.pendingPage = -1;
            CartoonOnlineActivity.showPage(owner);
            // The seek bar is set after showPage, so it reflects the new currentPage.
            owner.pageSeekBar.setProgress(owner.currentPage);
        } else if (indexValue == 0) {
            owner.currentPage = 0;
            owner.pendingPage = -1;
            CartoonOnlineActivity.showPage(owner);
            owner.pageSeekBar.setProgress(owner.currentPage);
        }
    }
}
