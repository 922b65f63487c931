/*
 * Click handler for a row's send button. It forwards the row holder and entry to the adapter's
 * resendListener, which is read at click time, so a listener set after binding is still used and a
 * null one makes the click do nothing.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;

import com.nd.netprotocol.NdMessageData;

final class ResendClickListener
    implements View.OnClickListener
{
    final SmsAdapter adapter;
    private final SmsViewHolder holder;
    private final NdMessageData.Entry entry;

    ResendClickListener(SmsAdapter smsadapter, SmsViewHolder viewholder2, NdMessageData.Entry entry1)
    {
        adapter = smsadapter;
        holder = viewholder2;
        entry = entry1;
    }

    @Override
    public final void onClick(View view)
    {
        if(adapter.resendListener != null)
            adapter.resendListener.onResend(holder, entry);
    }
}
