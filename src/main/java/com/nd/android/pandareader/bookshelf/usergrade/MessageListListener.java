/*
 * Handles the result of a message-page pull for the detail screen, merging the returned entries
 * into the activity's shared messages list. On error it clears the waiting and header-refresh
 * indicators, resets isLoading and shows a network-error toast. On success the activity flags pick
 * one of three cases: isLoading prepends an older page, hasPendingLoad replaces the list after a
 * refresh, and neither appends entries after dropping ones already shown. It then updates
 * pagination and the load-more header, attaches the adapter the first time, and redraws.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;

import java.util.ArrayList;
import java.util.Collections;

final class MessageListListener
    implements OnRetractListener
{
    final SmsDetailActivity activity;

    MessageListListener(SmsDetailActivity smsdetailactivity)
    {
        activity = smsdetailactivity;
    }

    @Override
    public final void onError(int i, int j, OnRetractListener.PullFlag pullflag)
    {
        activity.hideWaiting();
        if(activity.refreshGroup != null && activity.refreshGroup.isHeaderViewRefresh())
            activity.refreshGroup.doHeaderViewRefreshComplete();
        if(activity.isLoading)
            activity.isLoading = false;
        ToastUtil.show(R.string.network_error);
    }

    @Override
    public final void onPulled(int i, BaseNdData basendata, OnRetractListener.PullFlag pullflag)
    {
        if(activity.refreshGroup != null && activity.refreshGroup.isHeaderViewRefresh())
            activity.refreshGroup.doHeaderViewRefreshComplete();
        // Only responses tagged 1014 that carry NdMessageData are merged. Any other result still
        // falls through to the redraw and flag reset at the end.
        if(i == 1014 && basendata != null && (basendata instanceof NdMessageData))
        {
            NdMessageData messagedata = (NdMessageData)basendata;
            Logger.debug("$$  " + messagedata);
            if(messagedata.resultState == 10000)
            {
                if(messagedata.entryList != null && !messagedata.entryList.isEmpty() && activity.messages != null)
                {
                    // Reverses the entry list in place before merging, so it is used in the
                    // opposite order from how it arrived; for example, [c, b, a] becomes [a, b,
                    // c].
                    Collections.reverse(messagedata.entryList);
                    // The duplicate check is skipped when the list is empty or a refresh is
                    // pending, because the list is cleared in that case. contains() relies on
                    // Entry.equals.
                    if(!activity.messages.isEmpty() && !activity.hasPendingLoad)
                    {
                        // drop entries that are already shown
                        ArrayList arraylist = new ArrayList();
                        for(NdMessageData.Entry entry : messagedata.entryList)
                        {
                            if(entry != null && activity.messages.contains(entry))
                                arraylist.add(entry);
                        }
                        messagedata.entryList.removeAll(arraylist);
                    }
                    // isLoading is set by the load-more click, so these entries go in front of the
                    // existing ones. The flag is cleared here so the next pull is treated
                    // normally.
                    if(activity.isLoading)
                    {
                        activity.messages.addAll(0, messagedata.entryList);
                        activity.isLoading = false;
                    } else
                    {
                        // A pull-to-refresh sets hasPendingLoad, so the old list is replaced
                        // instead of extended.
                        if(activity.hasPendingLoad)
                            activity.messages.clear();
                        activity.messages.addAll(messagedata.entryList);
                    }
                }
                if(messagedata.pageInfo != null && activity.pagination != null)
                {
                    activity.pagination.setPageInfo(messagedata.pageInfo);
                    // More pages remain while the current index is below the page count. For
                    // example, page 2 of 5 adds the load-more header and page 5 of 5 removes it.
                    if(messagedata.pageInfo.pageIndex < messagedata.pageInfo.pageNum)
                        activity.addLoadMoreHeader();
                    else
                        activity.removeLoadMoreHeader();
                }
                // The adapter is attached only on the first successful result; later results
                // change the shared list the adapter already holds.
                if(activity.messageList != null && activity.messageList.getAdapter() == null)
                    activity.messageList.setAdapter(activity.adapter);
            }
        }
        // These steps run for every response, ignored ones included, so hasPendingLoad is reset
        // after each pull reply.
        activity.updateMessageView();
        activity.hideWaiting();
        activity.hasPendingLoad = false;
    }
}
