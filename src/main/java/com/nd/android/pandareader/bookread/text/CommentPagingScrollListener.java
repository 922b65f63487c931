/*
 * Loads further comment pages as the list is scrolled to its end. onScrollStateChanged stores the
 * list's scroll state in the owner, and onScroll reads it back so that it only acts while the list
 * is moving.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.AbsListView;

final class CommentPagingScrollListener implements AbsListView.OnScrollListener {
    final ReadPanelController owner;

    CommentPagingScrollListener(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // All five checks must pass: the stored scroll state is not idle (Android's idle state is
        // 0), the last item is visible, no waiting dialog is up, pages remain, and more than 200
        // ms have passed since the last trigger.
        if (owner.loadedCommentCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount && !owner.activity.isWaiting() && owner.commentPageNo <= owner.commentTotal && System.currentTimeMillis() - owner.lastActionTime > 200) {
            owner.lastActionTime = System.currentTimeMillis();
            ReadPanelController readPanelController = owner;
            int nextPage = readPanelController.commentPageNo + 1;
            readPanelController.commentPageNo = nextPage;
            // The counter goes up even past the total: at page 3 of 3 it becomes 4, no message is
            // sent, and the page check above then fails on every later scroll.
            if (nextPage <= owner.commentTotal) {
                owner.commentLoadHandler.sendEmptyMessageDelayed(2, 200L);
            }
        }
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The field named loadedCommentCount holds the raw scroll-state constant, not a count of
        // comments.
        owner.loadedCommentCount = scrollState;
    }
}
