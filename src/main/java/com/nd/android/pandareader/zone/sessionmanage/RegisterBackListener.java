/*
 * Back-button handler for UserRegisterActivity: it hides the soft keyboard, then posts message
 * 1000 to RegisterHandler 150 ms later, which dismisses the wait dialog and closes the screen as
 * cancelled.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;

final class RegisterBackListener
    implements View.OnClickListener
{
    final UserRegisterActivity activity;
    RegisterBackListener(UserRegisterActivity userregisteractivity)
    {
        activity = userregisteractivity;
    }

    @Override
    public final void onClick(View v)
    {  
    	AppUtils.hideSoftInput(activity);
        activity.handler.sendEmptyMessageDelayed(1000, 150L);
    }
}
