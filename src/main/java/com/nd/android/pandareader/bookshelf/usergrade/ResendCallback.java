/*
 * Resends a message entry. When the row holder and the entry are both present and
 * PersonalHelper.checkCondition() returns 0, it sends the entry's content to entry.sendId with
 * entry.sendNickName and hands the reply to a ResendResultListener.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.zone.personal.MetaDetailRetractor;
import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.netprotocol.NdMessageData;

final class ResendCallback
    implements ResendListener
{
    final SmsDetailActivity activity;

    ResendCallback(SmsDetailActivity smsdetailactivity)
    {
        activity = smsdetailactivity;
    }

    @Override
    public final void onResend(SmsViewHolder viewholder2, NdMessageData.Entry entry)
    {
        // A nonzero checkCondition result, or a null argument, skips the send without any message
        // to the user.
        if(viewholder2 != null && entry != null && PersonalHelper.checkCondition() == 0)
            MetaDetailRetractor.sendMeaasge(entry.sendId, entry.sendNickName, entry.content, new ResendResultListener(this, viewholder2, entry));
    }
}
