/*
 * On click, checks the cached user name. If it is empty, a short toast is shown. If a session is
 * valid, the session token goes to the controller's changeSession. Otherwise SdkEntry is asked to
 * request a session for that name, with the controller's taskRunner handed over.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.sdk.SdkEntry;
import com.nd.android.pandareaderlib.util.Logger;

final class LoginClickListener implements View.OnClickListener {

	final ReadPanelController owner;

	LoginClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		String sessionId = SessionManager.getCachedUserName();
		
		if (TextUtils.isEmpty(sessionId)) {            
			Toast.makeText(owner.activity, "", Toast.LENGTH_SHORT).show();
		}else{
			// A valid session avoids the session request entirely.
			if (SessionManager.isSessionValid()){
				owner.changeSession(SessionManager.getSessionToken());
			} else {
				// 会话不存在重新获取session
				Logger.debug("$$  uniChange: requesting session");

				SdkEntry.requestSession(owner.activity, sessionId, owner.taskRunner);
			}
		}
	}
}
