package com.nd.android.pandareader.zone.personal;

/**
 * RefreshGroup's refresh listener under the name the favourites page gives it: the header refresh
 * is heard as onHeaderViewRefresh; the pull's scroll position is of no interest to it.
 */
public interface OnHeaderViewRefreshListener extends RefreshGroup.OnRefreshListener {

    void onHeaderViewRefresh();

    @Override
    default void onRefresh() {
        onHeaderViewRefresh();
    }

    @Override
    default void onScrollChanged(int top) {
    }
}
