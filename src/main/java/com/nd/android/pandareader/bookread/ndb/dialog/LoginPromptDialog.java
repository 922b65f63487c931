/*
 * Builds and shows a two-button dialog on the given activity; each button dismisses it first and
 * then reports the choice to the listener through onSuccess.
 */
package com.nd.android.pandareader.bookread.ndb.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

/**
 * Offers to sign in. The listener hears true when the user wants to, false when not.
 */
public final class LoginPromptDialog {

	private LoginPromptDialog() {
	}

	public static void show(Activity activity, final PageListener listener) {
		new DialogBuilder(activity).setTitle(R.string.hite_humoral).setMessage(R.string.login_prompt_hint)
				.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The listener may be null; the dialog then just closes without reporting
						// anything.
						if (listener != null) {
							listener.onSuccess(Boolean.TRUE);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining is reported through onSuccess too, with FALSE, so the listener
						// must tell the two answers apart by the value, not by the callback.
						if (listener != null) {
							listener.onSuccess(Boolean.FALSE);
						}
					}
				}).show();
	}
}
