package com.nd.android.pandareader.shakeshare;

/** Told when the user pulled a {@link PullToRefreshListView} down far enough to reload it. */
public interface ListRefreshListener {

    void onRefresh();
}
