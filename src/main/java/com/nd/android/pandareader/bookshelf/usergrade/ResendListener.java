/*
 * Callback for a request to resend a message entry from its row holder.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.netprotocol.NdMessageData;

public interface ResendListener
{

    public abstract void onResend(SmsViewHolder viewholder2, NdMessageData.Entry entry);
}
