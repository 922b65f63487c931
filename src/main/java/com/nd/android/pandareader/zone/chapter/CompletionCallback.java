/*
 * Callback that SkipPaymentListener runs after the user skips the recharge dialog.
 */
package com.nd.android.pandareader.zone.chapter;

public abstract interface CompletionCallback
{
    public abstract void onComplete();
}
