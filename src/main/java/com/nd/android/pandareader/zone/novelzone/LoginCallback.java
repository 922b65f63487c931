package com.nd.android.pandareader.zone.novelzone;

import android.content.Intent;

import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

/**
 * Login callback handler used by the toolbar login button.
 */
final class LoginCallback extends PageListener {

	final ToolbarClickListener outer;

	LoginCallback(ToolbarClickListener outer) {
		this.outer = outer;
	}

	/**
	 * Opens the login screen when the prompt reports true.
	 */
	@Override
	public final void onSuccess(Object result) {
		// A non-Boolean result throws ClassCastException. Null or false does nothing.
		Boolean isGuest = (Boolean) result;
		if (isGuest != null && isGuest) {
			Intent intent = new Intent(outer.activity,
					UserLoginActivity.class);
			intent.putExtra("request", "ro");
			// Request code 11 and the extra "request"="ro" are what the activity's result handling
			// must match.
			outer.activity.startActivityForResult(intent, 11);
		}
	}
}
