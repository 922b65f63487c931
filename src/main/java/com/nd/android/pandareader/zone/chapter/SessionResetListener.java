/*
 * Confirm button of the session-failure dialog that SessionChangeCallback shows: a click clears
 * the stored session through SessionManager and then dismisses the dialog.
 */
package com.nd.android.pandareader.zone.chapter;

import android.content.DialogInterface;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

final class SessionResetListener
    implements android.content.DialogInterface.OnClickListener
{
	final SessionChangeCallback owner;

    SessionResetListener(SessionChangeCallback sessionchangecallback)
    {
        owner = sessionchangecallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        SessionManager.clearSession();
        dialog.dismiss();
    }
}
