/*
 * Handles session results from the SDK dispatcher. Event 0 stores the new token and opens the info
 * browser via switchSession. Event -1 clears the session, logs the failure and shows a toast.
 * Other ids are ignored.
 */
package com.nd.android.pandareader.chapterdownload;

import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.sdk.EventListener;

final class SessionChangeListener implements EventListener {
	final ChapterDownloader owner;
	SessionChangeListener(ChapterDownloader dloader) {
		owner = dloader;
	}

	@Override
	public final void onEvent(int eventId, Object data) {
		// The cast happens before the switch, so event data that is not a String throws
		// ClassCastException whatever the event id.
		String sid = (String)data;
		switch (eventId)
		{
		case 0: // session changed
			SessionManager.setSessionToken(sid);                     
			owner.switchSession(sid);

			break;
		case -1: // session change failed
			SessionManager.clearSession();
			Logger.error("$$  change Session fail: " + eventId);
			Toast.makeText(owner.activity, R.string.recharge_session_fail, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
