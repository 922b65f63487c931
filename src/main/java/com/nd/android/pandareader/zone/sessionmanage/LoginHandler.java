/*
 * Handles the messages posted to the login screen: code 1000 dismisses the wait dialog and closes
 * the screen with a result chosen by whether a user is signed in, and any other code goes to the
 * default Handler handling.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.Wait;

/**
 * 1000 closes the login screen as the back key does: without a logged-in user the caller gets
 * RESULT_OK with the reading flags it passed, otherwise RESULT_CANCELED.
 */
final class LoginHandler extends Handler
{
    final UserLoginActivity activity;

    LoginHandler(UserLoginActivity useractivity)
    {
        activity = useractivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1000:
            Wait.dismiss();
            // Counts as signed in only when both a cached user name and SessionManager.hasUser()
            // hold; otherwise any half-set user is cleared before the result is set.
            if (SessionManager.getCachedUserName() == null || !SessionManager.hasUser())
            {
                SessionManager.setUser(null, null);
                Intent backIntent = new Intent();
                // Each flag is read from the intent that opened this screen and is false when that
                // intent lacks it.
                backIntent.putExtra("key_auto_scroll", activity.getIntent().getBooleanExtra("key_auto_scroll", false));
                backIntent.putExtra("key_auto_playbook", activity.getIntent().getBooleanExtra("key_auto_playbook", false));
                activity.setResult(Activity.RESULT_OK, backIntent);
            }
            else
            {
                activity.setResult(Activity.RESULT_CANCELED);
            }
            // Runs after setResult in both branches, because a result set once the activity has
            // finished is not delivered.
            activity.finish();
            break;

        default:
            super.handleMessage(message);
            break;
        }
    }
}
