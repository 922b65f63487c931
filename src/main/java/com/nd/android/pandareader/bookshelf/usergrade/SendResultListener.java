/*
 * Handles the reply to a new message sent from SmsSendClickListener, which first added the entry
 * to the list marked as waiting. On a success reply the activity reloads the first page with that
 * entry. After a network error, or a reply with result state 10000 whose result is false, the
 * entry is marked unsent when a retractor exists: its autoId is cleared and its flag set to 1, the
 * retractor replaces the earlier copy with it, and the list is redrawn.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdResultData;

final class SendResultListener
    implements OnRetractListener
{
    final SmsSendClickListener parent;
    private final NdMessageData.Entry sentEntry;

    SendResultListener(SmsSendClickListener smssendclicklistener, NdMessageData.Entry entry)
    {
        parent = smssendclicklistener;
        sentEntry = entry;
    }

    @Override
    public final void onError(int i, int j, OnRetractListener.PullFlag pullflag)
    {
        if(parent.activity.retractor != null)
        {
            // The entry is cloned before it is changed, so updateSendMessage receives both the
            // earlier state and the new one. The cleared autoId is what makes SmsAdapter show the
            // resend button for this row.
            NdMessageData.Entry entry = sentEntry.clone();
            sentEntry.autoId = null;
            sentEntry.flag = 1;
            parent.activity.retractor.updateSendMessage(entry, sentEntry);
            parent.activity.updateMessageView();
        }
        if(j != -100)
        {
            if(j == -104)
            {
                Logger.error("$$ ** args error **");
                return;
            }
        }
    }

    @Override
    public final void onPulled(int i, BaseNdData basendata, OnRetractListener.PullFlag pullflag)
    {
        if(i == 2003 && basendata != null && (basendata instanceof NdResultData))
        {
            // The reply is stored on the activity before its result is checked, so resultData
            // holds the latest 2003 send reply whatever its outcome.
            parent.activity.resultData = (NdResultData)basendata;
            if(parent.activity.resultData.resultState == 10000)
                if(parent.activity.resultData.result)
                    SmsDetailActivity.reloadFirstPage(parent.activity, sentEntry);
                else
                if(parent.activity.retractor != null)
                {
                    NdMessageData.Entry entry = sentEntry.clone();
                    sentEntry.autoId = null;
                    sentEntry.flag = 1;
                    parent.activity.retractor.updateSendMessage(entry, sentEntry);
                    parent.activity.updateMessageView();
                    return;
                }
        }
    }
}
