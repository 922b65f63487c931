package com.nd.android.pandareader.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

/**
 * Asks whether to sign out. OK ends the session (the account tab and the shop pages load again
 * when they show next) and tells the listener true; cancel tells it false.
 */
public final class LogoutDialog {

	private LogoutDialog() {
	}

	/** The dialog with the message messageId (0 for the plain question). */
	public static Dialog create(Activity activity, int messageId, final PageListener listener) {
		return new DialogBuilder(activity).setTitle(R.string.hite_humoral)
				.setMessage(messageId != 0 ? messageId : R.string.logout_hint)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SessionManager.clearSession();
						SessionManager.setUser(null, null);
						UserGradeActivity.requestReloadOnResume();
						BaseBrowserActivity.notifySessionChanged();
						if (listener != null) {
							listener.onSuccess(Boolean.TRUE);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.onSuccess(Boolean.FALSE);
						}
					}
				}).create();
	}
}
