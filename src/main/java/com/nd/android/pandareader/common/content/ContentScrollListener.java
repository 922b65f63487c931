/*
 * Forwards only scroll-state changes of the contents list to the activity's
 * onListScrollStateChanged hook.
 */
package com.nd.android.pandareader.common.content;

import android.widget.AbsListView;

final class ContentScrollListener implements AbsListView.OnScrollListener {
    final ContentActivity activity;

    ContentScrollListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.onListScrollStateChanged(view, scrollState);
    }

    /**
     * Empty body: nothing reaches the activity while the list is moving.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
