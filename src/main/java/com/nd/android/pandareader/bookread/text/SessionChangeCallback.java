/*
 * Handles the result of a session change event. Code 0 stores the given id as the session token
 * and rebuilds the controller's panels. Code -1 clears the session, logs the failure and shows a
 * short failure toast. Other codes are ignored.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.Toast;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.sdk.EventListener;

final class SessionChangeCallback
    implements EventListener
{
	SessionChangeCallback( ReadPanelController controller )
    {
        this.controller = controller;
    }
	
    @Override
    public final void onEvent( int nError, Object xtSid )
    {
        // The event object is cast to String before the switch, so it must be a String or null for
        // every code, including ignored ones.
        final String sid = (String)xtSid;
        switch( nError )
        {
        case -1:
            SessionManager.clearSession();
            Logger.debug( "$$  change Session fail: "+nError+", sid: "+sid);
            Toast.makeText( controller.activity, R.string.recharge_session_fail, Toast.LENGTH_SHORT ).show();
            break;

        case 0:
            SessionManager.setSessionToken( sid);
            controller.initPanels();
            
            break;
        }
    }

    private final ReadPanelController controller;
}
