package com.nd.android.pandareader.zone.sessionmanage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Checks the new account's password and its confirmation. When the screen signs in itself the
 * account is registered here; otherwise it goes back to the login screen, which signs it in.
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
            if (activity.loginAtRegister)
            {
                activity.register(userName, password);
            }
            else
            {
                // The login screen that opened this one signs the new account in.
                Intent data = new Intent();
                data.putExtra("GetResult", userName);
                data.putExtra("GetPassword", password);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }
}
