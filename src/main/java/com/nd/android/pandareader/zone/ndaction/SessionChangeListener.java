/*
 * Listener for session-change events during a recharge, which treats the event result as the
 * session id string. Status 0 stores that id and recharges with it. Status -1 clears the session,
 * asks the action's handler for the 4011 failure dialog and logs the failure. Other statuses are
 * ignored.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.sdk.EventListener;

final class SessionChangeListener implements EventListener
{
	final RechargePandaCoinNdAction rechargeAction;
	
	SessionChangeListener(final RechargePandaCoinNdAction ndAction)
	{
		rechargeAction = ndAction;
	}
	
	@Override
	public final void onEvent(final int status, final Object result)
	{
		final String sid = (String) result;
		switch (status)
		{
		case 0:
			SessionManager.setSessionToken(sid);
			rechargeAction.rechargeWithSession(sid);
			break;
		case -1:
			SessionManager.clearSession();

			if (rechargeAction.handler != null)
			{
				rechargeAction.handler.sendEmptyMessage(4011);
			}
			Logger.error("$$  change Session fail: " + status + ", sid: " + sid);
			break;
		default:
			break;
		}
	}
}
