/*
 * On click, asks the controller to hide the comment panel, passing true to hideCommentPanel.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class ForceRefreshClickListener implements View.OnClickListener {

	final ReadPanelController owner;

	ForceRefreshClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.hideCommentPanel(true);
	}
}
