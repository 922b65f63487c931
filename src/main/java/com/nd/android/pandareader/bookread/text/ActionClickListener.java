/*
 * Handles a click by logging an action-click analytics event against the owning controller's
 * activity, then asking the controller to submit the comment.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.AppConstants;

final class ActionClickListener implements View.OnClickListener {

	final ReadPanelController owner;

	ActionClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		AppConstants.onEvent(owner.activity,
				AppConstants.EVENT_ACTION_CLICK,
				AppConstants.PARAM_ACTION_SIGN);
		owner.submitComment();
	}

}
