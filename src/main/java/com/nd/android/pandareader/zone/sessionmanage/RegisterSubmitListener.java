package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Checks the new password and its confirmation, then registers the account with it.
 */
final class RegisterSubmitListener
    implements View.OnClickListener
{
    final UserRegisterActivity activity;

    RegisterSubmitListener(UserRegisterActivity userregisteractivity)
    {
        activity = userregisteractivity;
    }

    @Override
    public final void onClick(View v)
    {
        String userName = activity.userInput.getText().toString();
        String password = activity.passwordInput.getText().toString();
        String confirm = activity.confirmPasswordInput.getText().toString();
        if (userName.length() == 0)
        {
            ToastUtil.show(R.string.session_message_91AcountError);
        }
        else if (password.length() == 0)
        {
            ToastUtil.show(R.string.session_message_passwordError);
            activity.passwordInput.requestFocus();
        }
        else if (!password.equals(confirm))
        {
            ToastUtil.show(R.string.session_message_password_mismatch);
            activity.confirmPasswordInput.requestFocus();
        }
        else
        {
            AppUtils.hideSoftInput(activity);
            activity.register(userName, password);
        }
    }
}
