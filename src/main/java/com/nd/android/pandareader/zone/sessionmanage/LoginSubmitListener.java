/*
 * Handles the login button of UserLoginActivity. It reads the user name and password, validates
 * them, and starts a LoginTask with an encrypted password and the flags passed through from the
 * activity's intent. A failed check shows a toast and moves focus to the offending field instead
 * of starting the task.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.task.LoginTask;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Encryptor;
import com.nd.android.pandareaderlib.util.Logger;

final class LoginSubmitListener
    implements View.OnClickListener
{
    final UserLoginActivity activity;
    LoginSubmitListener(UserLoginActivity useractivity)
    {
        activity = useractivity;
    }

    @Override
    public final void onClick(View v)
    {
        // Nothing happens until all three views have been bound in onCreate.
        if(activity.userInput != null && activity.passwordInput!=null && activity.autoLoginCheck!=null)
        {
            String userName = activity.userInput.getText().toString();
            String password = activity.passwordInput.getText().toString();
            String encodedPassword = null;
            try
            {
            	// Encryptor is given a fixed key string. If it throws, encodedPassword stays null,
            	// and the branch below treats that like an empty password.
            	encodedPassword = Encryptor.getInstance().encrypt("n7=7=7d", password);
			} catch (Exception e) {
				Logger.error(e);
			}
            // The auto-login box is a TextView whose selected state stands for the checkbox;
            // UserLoginActivity starts it selected.
            boolean doAutoLogin = activity.autoLoginCheck.isSelected();
            if(userName.length() == 0)
            {
                ToastUtil.show(R.string.session_message_91AcountError);
                activity.userInput.requestFocus();
            } else
            if(password.length() == 0 || encodedPassword == null)
            {
                ToastUtil.show(R.string.session_message_passwordError);
                activity.passwordInput.requestFocus();
            } else
            {
                LoginParam param = new LoginParam();
                param.setUserName(userName);
                param.setPassword(encodedPassword);
                // Source 1 matters for the suggestion list, because UserLoginActivity drops saved
                // accounts whose source is 0.
                param.setAutoLogin(doAutoLogin?1:0);
                param.setRememberFlag(1);
                param.setSource(1); 
                Intent data = new Intent();
                // Both flags are always copied, defaulting to false. randomShareBook is copied
                // only when the launching intent carried that key.
                data.putExtra("key_auto_scroll", activity.getIntent().getBooleanExtra("key_auto_scroll",false));
                data.putExtra("key_auto_playbook", activity.getIntent().getBooleanExtra("key_auto_playbook",false));
                if (activity.getIntent() != null && activity.getIntent().getExtras() != null && activity.getIntent().getExtras().containsKey("randomShareBook")){
                	data.putExtra("randomShareBook", activity.getIntent().getBooleanExtra("randomShareBook",false));
                }
                LoginTask login = new LoginTask(activity,param,data);
                login.execute();
            }
        }
    }
}
