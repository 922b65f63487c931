/*
 * Pull-to-refresh on the notes list resets notePageNo to 1 and reloads the first page with the
 * refresh flag set.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.shakeshare.ListRefreshListener;

final class NoteRefreshListener implements ListRefreshListener {
    final ReadPanelController owner;

    NoteRefreshListener(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onRefresh() {
		owner.notePageNo = 1;
		owner.loadNotes(owner.notePageNo, true);
	}

}
