package com.nd.android.pandareader.bookshelf;

import android.os.AsyncTask;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbCallback;

/**
 * Rebuilds the signed-in user's shelf record in the background and hands it to the callback on
 * the main thread.
 */
public final class SessionRefreshTask extends AsyncTask<String, Integer, Bookshelf> {
	private final NdbCallback callback;

	public SessionRefreshTask(NdbCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Bookshelf doInBackground(String... params) {
		String userId = AppUtils.getCurrentUserId();
		if (userId == null) {
			return null;
		}
		Bookshelf bookshelf = new Bookshelf();
		bookshelf.ownerId = userId;
		return bookshelf;
	}

	@Override
	protected void onPostExecute(Bookshelf result) {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}
}
