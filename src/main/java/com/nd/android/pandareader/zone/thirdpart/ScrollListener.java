/*
 * Requests the next page of local suggestions when the list is scrolled to its last row. It fires
 * only when no load is in progress, the list holds at least 10 items and fewer than loadThreshold,
 * and the last visible row is the last item. The page index sent to LoadMoreTask is totalItemCount
 * / 10.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener
{
    final SearchPanel owner;

    ScrollListener(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (!this.owner.loadingMore)
        {
            if (totalItemCount >= 10 && totalItemCount < this.owner.loadThreshold
                    && firstVisibleItem + visibleItemCount == totalItemCount)
            {
                if (this.owner.loadMoreTask != null)
                {
                    this.owner.loadMoreTask.detachCallback();
                    this.owner.loadMoreTask.cancel(true);
                    this.owner.loadMoreTask = null;
                }

                this.owner.loadMoreTask = new LoadMoreTask(this.owner.repository, this.owner.resultCallback);

                // Example: 20 items give page "2", and 25 items also give "2" because integer
                // division drops the remainder.
                this.owner.loadMoreTask.execute(new String[] { this.owner.searchInput.getText().toString(),
                        Integer.toString(totalItemCount / 10) });
            }
        }
    }

    public final void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
    }
}
