/*
 * Click handler for the register button on the login screen: it starts a RegisterTask for
 * UserLoginActivity with its flag set to false and leaves the rest to the task.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.zone.sessionmanage.task.RegisterTask;

final class RegisterOpenListener
    implements View.OnClickListener
{
    final UserLoginActivity activity;
    RegisterOpenListener(UserLoginActivity loginactivity)
    {
        activity = loginactivity;
    }

    @Override
    public final void onClick(View v)
    {
    	RegisterTask register = new RegisterTask(activity,false);
    	register.execute();
    }
}
