/*
 * Opens UserLoginActivity for a result when the callback reports true. It passes on the
 * auto-scroll flag, playbook and jump state given at construction.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;

import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class LoginRedirectCallback extends PageListener {

	final TextViewerActivity activity;

	private final boolean autoScroll;

	private final int playbook;

	private final int jumpState;

	private final int requestCode;

	LoginRedirectCallback(TextViewerActivity textviewer, boolean autoScroll, int playbook, int jumpState, int requestCode) {
		super();
		activity = textviewer;

		this.autoScroll = autoScroll;

		this.playbook = playbook;

		this.jumpState = jumpState;

		this.requestCode = requestCode;

	}

	@Override
	public final void onSuccess(Object obj) {

		// The result must be a Boolean or the cast throws ClassCastException. Null or false starts
		// nothing.
		Boolean result = (Boolean) obj;
		if (result != null && result.booleanValue()) {
			Intent intent = new Intent(activity, UserLoginActivity.class);
			intent.putExtra("request", "ro");
			intent.putExtra("key_auto_scroll", autoScroll);
			intent.putExtra("key_auto_playbook", playbook);
			intent.putExtra("key_jump_state", jumpState);
			// requestCode is what lets the activity's onActivityResult recognise this login when
			// it returns.
			activity.startActivityForResult(intent, requestCode);
		}
	}

}
