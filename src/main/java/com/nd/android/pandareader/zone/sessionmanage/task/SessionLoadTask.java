package com.nd.android.pandareader.zone.sessionmanage.task;

import android.content.Context;
import android.os.AsyncTask;

import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.UserAccountStore;
import com.nd.android.pandareaderlib.parser.ndb.NdbCallback;

import java.util.List;

/**
 * Loads the most recent saved account in the background and hands it (or null when there is
 * none) to the callback on the main thread.
 */
public final class SessionLoadTask extends AsyncTask<String, Integer, LoginParam> {
	private final Context context;
	private final NdbCallback callback;

	public SessionLoadTask(Context context, NdbCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected LoginParam doInBackground(String... params) {
		List<LoginParam> accounts = UserAccountStore.loadAccounts(context);
		return accounts == null || accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
	}

	@Override
	protected void onPostExecute(LoginParam result) {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}
}
