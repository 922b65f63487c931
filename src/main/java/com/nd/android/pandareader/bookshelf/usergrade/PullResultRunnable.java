/*
 * Runnable that passes a stored result to the activity's retractListener as a response tagged 1014
 * with a null pull flag, so it goes through the same onPulled handling as a network reply.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.netprotocol.BaseNdData;

final class PullResultRunnable
    implements Runnable
{
    final SmsDetailActivity activity;
    private final BaseNdData data;

    PullResultRunnable(SmsDetailActivity smsdetailactivity, BaseNdData basendata)
    {
        activity = smsdetailactivity;
        data = basendata;
    }

    @Override
    public final void run()
    {
        activity.retractListener.onPulled(1014, data, null);
    }
}
