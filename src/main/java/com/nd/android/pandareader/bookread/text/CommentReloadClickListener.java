/*
 * On click, reloads notes from page 1, replacing the current list, when the controller is online.
 * Otherwise it shows the controller's no-book state.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class CommentReloadClickListener implements android.view.View.OnClickListener {

	final ReadPanelController owner;

	CommentReloadClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		if (owner.online) {
			owner.notePageNo = 1;
			owner.loadNotes(owner.notePageNo, true);
		} else {
			owner.loadNoBookData();
		}
	}
}
