package com.nd.android.pandareader.zone.sessionmanage.login;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.task.LoginTask;

/**
 * Signs the current user in again when the server says the session has expired. Runs the
 * request on the calling thread, so it must not be called on the main thread.
 */
public final class AutoLoginHelper {
	private static final AutoLoginHelper instance = new AutoLoginHelper();

	private AutoLoginHelper() {
	}

	public static AutoLoginHelper getInstance() {
		return instance;
	}

	/**
	 * True when a new session was obtained for the current user.
	 */
	public boolean relogin() {
		LoginParam user = SessionManager.getCurrentUser();
		if (user == null) {
			return false;
		}
		String sessionId = LoginTask.parseSessionId(
				DownloadManager.getInstance(DownloadType.get).fetch(LoginTask.buildUrl(user), -1));
		if (sessionId == null) {
			return false;
		}
		SessionManager.setSessionToken(sessionId);
		return true;
	}
}
