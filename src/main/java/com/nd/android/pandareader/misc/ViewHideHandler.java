/*
 * Hides its view through AppUtils.hideView whenever any message arrives, ignoring what and obj.
 */
package com.nd.android.pandareader.misc;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewHideHandler extends Handler
{
    private final View view;

    ViewHideHandler(View view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        AppUtils.hideView(this.view);
    }
}
