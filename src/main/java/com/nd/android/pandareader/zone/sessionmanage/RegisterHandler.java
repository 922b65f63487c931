/*
 * Handler for UserRegisterActivity that closes the screen when message 1000 arrives; every other
 * message goes to the base Handler.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.Wait;

final class RegisterHandler extends Handler
{
	final UserRegisterActivity activity;
    RegisterHandler(UserRegisterActivity userregisteractivity)
    {
        activity = userregisteractivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
	    case 1000:
	        Wait.dismiss();
	        // 0 is RESULT_CANCELED, so the launching activity sees the registration as cancelled.
	        activity.setResult(0);
	        activity.finish();
	        break;

        default:
            super.handleMessage(message);
            break;
        }
    }
}
