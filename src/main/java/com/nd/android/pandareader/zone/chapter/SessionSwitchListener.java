/*
 * Recharge button of the dialog that dispatchMessage shows for state 10. After dismissing the
 * dialog it takes one of three paths. With no cached user name it clears the user and bookshelf
 * and opens login, as dispatchMessage does for state 4. With a valid session it opens the info
 * browser with the session token. Otherwise it asks the SDK for a new session under the cached
 * name, and SessionChangeCallback handles the outcome.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.SdkEntry;

final class SessionSwitchListener
    implements android.content.DialogInterface.OnClickListener
{
	private final Activity activity;

    SessionSwitchListener(Activity activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Activity activity1 = activity;
        String name = SessionManager.getCachedUserName();
        if(TextUtils.isEmpty(name)){
            SessionManager.setUser(null, null);
            SessionManager.setBookshelf(null);
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivityForResult(intent, 4500);
            return;
        }
        if(SessionManager.isSessionValid()){
            NdActionRouter.forActivity(activity).openInfoBrowser(SessionManager.getSessionToken());
            return;
        }

        Logger.debug("$$  uniChange sessionId");
        android.app.Activity context = activity;
        SdkEntry.getInstance();
        SdkEntry.setPlatform(AppConfig.platform);
        EventDispatcher eventdispatcher = new EventDispatcher();
        if(activity != null)
            eventdispatcher.setListener(new SessionChangeCallback(activity));
        SdkEntry.requestSession(activity, name, eventdispatcher);
    }
}
