/*
 * Reacts to the editor action on the login screen's account field by moving focus to that screen's
 * password field.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * "Next" (action 5) on the account field moves on to the password.
 */
final class LoginEditorListener
    implements TextView.OnEditorActionListener
{
    final UserLoginActivity activity;

    LoginEditorListener(UserLoginActivity useractivity)
    {
        activity = useractivity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handle = false;
        // Any other action, or a screen without a password field, returns false so the field's
        // default handling runs.
        if (actionId == 5 && activity.passwordInput != null)
        {
            activity.passwordInput.requestFocus();
            handle = true;
        }
        return handle;
    }
}
