package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.shakeshare.ListRefreshListener;

/**
 * Pull-to-refresh reloads notes from page 1, passing true where load-more passes false.
 */
final class ShakeShareListener2 implements ListRefreshListener {
    final ReadPanelController owner;

    ShakeShareListener2(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onRefresh() {
		owner.notePageNo = 1;
		owner.loadNotes(owner.notePageNo, true);
	}

}
