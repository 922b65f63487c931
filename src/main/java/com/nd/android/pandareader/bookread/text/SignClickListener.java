/*
 * Signing changes the button and then hands off to signHandler with what 1100. The login path
 * starts UserLoginActivity with request code 777, so the login result comes back to the activity
 * under that code.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * 点击签到：已登录则发起签到，否则跳转到登录界面。
 */
final class SignClickListener
    implements View.OnClickListener
{
    SignClickListener( ReadPanelController controller )
    {
        this.controller = controller;
    }

    public final void onClick( View v )
    {
        if ( SessionManager.hasUser() )
        {
        	// Clicks are disabled first so a second tap cannot send another 1100 while the first
        	// sign request is under way.
        	controller.signButton.setClickable( false );
        	controller.signButton.setText( R.string.comment_signing );
        	controller.signHandler.sendEmptyMessage(1100);
        }
        else
        {
            Intent intent = new Intent( controller.activity, UserLoginActivity.class );
            controller.activity.startActivityForResult(intent, 777);
        }
    }
    
    private final ReadPanelController controller;
}
