/*
 * Recharge button handler. With no cached user name it shows a short toast. With a valid session
 * it opens the info browser through switchSession. Otherwise it asks the SDK for a new session,
 * whose result reaches SessionChangeListener. The dialog is dismissed in every case.
 */
package com.nd.android.pandareader.chapterdownload;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.sdk.SdkEntry;

final class RechargeClickListener implements DialogInterface.OnClickListener {
	final ChapterDownloader owner;
	RechargeClickListener(ChapterDownloader dloader) {owner = dloader;}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Activity activity = owner.activity;
		String sid = SessionManager.getCachedUserName();

		if(TextUtils.isEmpty(sid))
		{
			Toast.makeText(owner.activity, "", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(SessionManager.isSessionValid()){
				owner.switchSession(SessionManager.getSessionToken());
			}
			else 
			{
				Logger.debug("$$  uniChange sessionId");
				// The owner's dispatcher receives the outcome, so the browser opens only after the
				// session change succeeds.
				SdkEntry.requestSession(
						owner.activity, sid, owner.sessionRequest);
			}
		}
		dialog.dismiss();
	}
}
