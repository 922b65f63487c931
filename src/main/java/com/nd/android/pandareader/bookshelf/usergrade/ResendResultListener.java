/*
 * Receives the server reply to a resend started by ResendCallback. Errors are ignored, so the row
 * keeps its current state. A reply tagged 2003 that is an NdResultData with result state 10000 and
 * result true hides the row's send button, marks the entry's autoId as sent, and asks the activity
 * to reload the first page with that entry.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdResultData;

final class ResendResultListener
    implements OnRetractListener
{
    final ResendCallback parent;
    private final SmsViewHolder holder;
    private final NdMessageData.Entry sentEntry;

    ResendResultListener(ResendCallback resendcallback, SmsViewHolder viewholder2, NdMessageData.Entry entry)
    {
        parent = resendcallback;
        holder = viewholder2;
        sentEntry = entry;
    }

    @Override
    public final void onError(int i, int j, OnRetractListener.PullFlag pullflag)
    {
    }

    @Override
    public final void onPulled(int i, BaseNdData basendata, OnRetractListener.PullFlag pullflag)
    {
        if(i == 2003 && basendata != null && (basendata instanceof NdResultData))
        {
            NdResultData resultdata = (NdResultData)basendata;
            if(basendata.resultState == 10000 && resultdata.result)
            {
                if(holder.sendButton != null)
                    holder.sendButton.setVisibility(View.GONE);
                // A non-empty autoId makes SmsAdapter hide the send button whenever this row is
                // bound again, so the button does not come back after scrolling.
                sentEntry.autoId = "__msg_sended";
                SmsDetailActivity.reloadFirstPage(parent.activity, sentEntry);
            }
        }
    }
}
