/*
 * Handles the keyboard action key on UserRegisterActivity's password field, so that Next moves
 * focus to the confirm-password field.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.KeyEvent;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

final class RegisterEditorListener
    implements android.widget.TextView.OnEditorActionListener
{
    final UserRegisterActivity activity;
    RegisterEditorListener(UserRegisterActivity userregisteractivity)
    {
        activity = userregisteractivity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handle = false;
        switch(actionId)
        {
            // 5 is EditorInfo.IME_ACTION_NEXT. It is reported as handled for any view reaching
            // this listener, but only input_pwd moves focus anywhere.
            case 5:
                handle = true;
                switch(v.getId())
                {
                case R.id.input_pwd:
	                if(activity.confirmPasswordInput != null)
	                {
	                	activity.confirmPasswordInput.requestFocus();
	                }
                break;
                default:
                break;
                }
            // Every other action returns false, leaving it to the default editor handling.
            default:
                break;
        }
        return handle;
    }
}
