/*
 * Handles the reply to a request made from the message menu, reaching the screen through
 * holder.owner.activity. On success it removes lastEntry from the messages list, sets its flag to
 * 2 and passes it to the retractor, sets autoScroll from whether any messages remain, and redraws.
 * After any reply it shows the "no messages" error view if the list is empty, or hides a visible
 * error view if it is not, and then hides the waiting indicator.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdResultData;

final class RetractResultListener implements OnRetractListener
{
    final SmsDetailMenuClickListener holder;

    RetractResultListener(SmsDetailMenuClickListener menuclicklistener)
    {
        holder = menuclicklistener;
    }

    @Override
    public final void onError(int i, int j, OnRetractListener.PullFlag pullflag)
    {
        // When messages are on screen, a failure is shown only as a toast. When the list is empty,
        // the error view is filled with the network-error text instead, unless it is already
        // showing.
        if(holder.owner.activity.messages != null && !holder.owner.activity.messages.isEmpty())
            ToastUtil.show(R.string.network_error);
        else
        if(holder.owner.activity.refreshGroup != null && !holder.owner.activity.refreshGroup.isErrorViewShow())
        {
            holder.owner.activity.refreshGroup.setErrorMessage(holder.owner.activity.getString(R.string.network_error));
            holder.owner.activity.refreshGroup.showErrorView();
        }
        holder.owner.activity.hideWaiting();
    }

    @Override
    public final void onPulled(int i, BaseNdData basendata, OnRetractListener.PullFlag pullflag)
    {
        if(i == 3001 && basendata != null && (basendata instanceof NdResultData))
        {
            NdResultData resultdata = (NdResultData)basendata;
            // Every condition must hold. If remove() returns false because lastEntry is no longer
            // in the list, the whole update is skipped, so a repeated success reply does not pass
            // the entry to the retractor twice.
            if(resultdata.resultState == 10000 && resultdata.result && holder.owner.activity.lastEntry != null && holder.owner.activity.messages != null && holder.owner.activity.messages.remove(holder.owner.activity.lastEntry))
            {
                if(holder.owner.activity.retractor != null)
                {
                    holder.owner.activity.lastEntry.flag = 2;
                    holder.owner.activity.retractor.addMessage(holder.owner.activity.lastEntry);
                }
                // autoScroll becomes true only when the list is now empty. SmsDetailHandler later
                // returns it to the caller as isEmpty and, when it is true, also returns
                // detailEntry as removeEntry.
                if(holder.owner.activity.messages != null && !holder.owner.activity.messages.isEmpty())
                    holder.owner.activity.autoScroll = false;
                else
                if(holder.owner.activity.messages != null && holder.owner.activity.messages.isEmpty())
                    holder.owner.activity.autoScroll = true;
                holder.owner.activity.selectionOffset = -2;
                holder.owner.activity.updateMessageView();
            }
        }
        // This runs for every reply, including unrecognised ones, so the error view follows
        // whether the list is empty.
        if(holder.owner.activity.messages != null && !holder.owner.activity.messages.isEmpty())
        {
            if(holder.owner.activity.refreshGroup != null && holder.owner.activity.refreshGroup.isErrorViewShow())
                holder.owner.activity.refreshGroup.hideErrorView();
        } else
        if(holder.owner.activity.refreshGroup != null && !holder.owner.activity.refreshGroup.isErrorViewShow())
        {
            holder.owner.activity.refreshGroup.setErrorMessage(holder.owner.activity.getString(R.string.meta_message_none));
            holder.owner.activity.refreshGroup.showErrorView();
            // The soft keyboard is hidden whenever the empty-list view is shown.
            AppUtils.hideSoftInput(holder.owner.activity.inputEdit);
        }
        holder.owner.activity.hideWaiting();
    }
}
