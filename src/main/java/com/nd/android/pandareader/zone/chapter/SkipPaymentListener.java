/*
 * Skip button of the recharge dialog from dispatchMessage: it cancels the dialog, records through
 * AppUtils that both recharge and payment were declined, then runs the completion callback if one
 * was given.
 */
package com.nd.android.pandareader.zone.chapter;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;

final class SkipPaymentListener
    implements android.content.DialogInterface.OnClickListener
{
	private final CompletionCallback callback;

    SkipPaymentListener(CompletionCallback callback1)
    {
        callback = callback1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        AppUtils.setRechargeDeclined(true);
        AppUtils.setPaymentDeclined(true);
        if(callback != null)
            callback.onComplete();
    }
}
