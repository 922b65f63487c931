package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;

/**
 * Callback for the logout dialog shown from the toolbar.
 */
final class LoginSuccessCallback extends PageListener {

	final ToolbarClickListener outer;

	LoginSuccessCallback(ToolbarClickListener outer) {
		this.outer = outer;
	}

	/**
	 * Refreshes the adapter if the dialog reports success.
	 */
	@Override
	public final void onSuccess(Object result) {
		// The cast fails for non-Boolean results. The adapter is refreshed only on true.
		Boolean success = (Boolean) result;
		if (success != null && success) {
			outer.activity.refreshAdapter();
		}
	}
}
