/*
 * Dismisses its WaitingDialog on any message; WaitingDialog.showUntilDone creates one lazily as
 * its hideHandler on the calling thread.
 */
package com.nd.android.pandareader.misc;

import android.os.Handler;
import android.os.Message;

final class WaitingDismissHandler extends Handler
{
    final WaitingDialog dialog;

    WaitingDismissHandler(final WaitingDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        this.dialog.dismiss();
    }

}
