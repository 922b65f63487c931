package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.bookshelf.Bookshelf;
import com.nd.android.pandareader.bookshelf.SessionRefreshTask;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.parser.ndb.NdbCallback;

/**
 * The shop zone's view of the signed-in user: start() fetches the user's shelf record (unless the
 * session already holds the one of the given owner) and keeps it in SessionManager, then tells the
 * callback whether a user is signed in.
 */
public final class ZoneSession {

	public interface Callback {
		void onSessionReady(boolean signedIn);
	}

	/** ownerId: the user whose record is wanted, null for the current one. */
	public void start(String ownerId, final Callback callback) {
		Bookshelf current = SessionManager.getBookshelf();
		if (!SessionManager.hasUser() || (current != null && ownerId != null && ownerId.equals(current.ownerId))) {
			if (callback != null) {
				callback.onSessionReady(SessionManager.hasUser());
			}
			return;
		}
		new SessionRefreshTask(new NdbCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result instanceof Bookshelf) {
					SessionManager.setBookshelf((Bookshelf) result);
				}
				if (callback != null) {
					callback.onSessionReady(SessionManager.hasUser());
				}
			}
		}).execute("");
	}
}
