/*
 * Back-button handler for UserLoginActivity: it hides the soft keyboard from the password field,
 * then posts message 1000 to the activity's handler 150 ms later.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;

final class LoginBackListener
    implements View.OnClickListener
{
    final UserLoginActivity activity;

    LoginBackListener(UserLoginActivity useractivity)
    {
        activity = useractivity;
    }

    @Override
    public final void onClick(View v)
    {
    	AppUtils.hideSoftInput(activity.passwordInput);
        activity.handler.sendEmptyMessageDelayed(1000, 150L);
    }
}
