/*
 * Pull-to-refresh handler that restarts loading from page one. It cancels any unfinished pull and
 * the retractor's work, resets pagination to page 1, and sets hasPendingLoad so
 * MessageListListener replaces the list instead of extending it. It keeps the new pull's future so
 * a later refresh can cancel it.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.netprotocol.BaseNdData;

final class SmsRefreshListener
    implements RefreshGroup.OnRefreshListener
{
    final SmsDetailActivity activity;

    SmsRefreshListener(SmsDetailActivity smsdetailactivity)
    {
        activity = smsdetailactivity;
    }

    @Override
    public final void onRefresh()
    {
        if(activity.pullFuture != null && !activity.pullFuture.isDone())
        {
            // cancel(true) allows a running pull to be interrupted. The reference is then cleared.
            activity.pullFuture.cancel(true);
            activity.pullFuture = null;
        }
        if(activity.retractor != null)
            activity.retractor.cancel();
        activity.pagination = new BaseNdData.Pagination();
        activity.pagination.pageIndex = 1;
        activity.hasPendingLoad = true;
        activity.pullFuture = activity.retractor.pullNdData(activity.buildPageParams(activity.pagination.pageIndex));
    }

    @Override
    public final void onScrollChanged(int i)
    {
    }
}
