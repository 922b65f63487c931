package com.nd.android.pandareader.bookread.text;

import com.nd.netprotocol.NdDataHelper;

/**
 * Fetches one note page on a worker thread. It sends 0 to noteListHandler on success and 1 on
 * any failure.
 */
final class NoteLoadThread extends Thread {
	private final int pageIndex;
	private final boolean replaceExisting;

	final ReadPanelController owner;

	NoteLoadThread(final ReadPanelController owner,	final int pageIndex, final boolean replaceExisting) {
		this.owner = owner;
		this.pageIndex = pageIndex;
		this.replaceExisting = replaceExisting;
	}

	@Override
	public final void run() {
		try {
			owner.noteData = NdDataHelper.getBookNotes(
					owner.resId, owner.resType, pageIndex);
			if (owner.noteData != null) {
				if (owner.noteData.resultState == 10000) {
					// An empty page leaves noteTotal and noteList unchanged but still sends 0.
					if (owner.noteData.getNoteDatas() != null
							&& owner.noteData.getNoteDatas().size() > 0) {
						owner.noteCount = owner.noteData.recordNum;
						// noteTotal is the bound NotePagingScrollListener checks before asking for
						// more pages.
						owner.noteTotal = owner.noteData.pageNum;
						if (replaceExisting) {
							owner.noteList.clear();
						}
						owner.noteList.addAll(owner.noteData.getNoteDatas());
					}
					owner.noteListHandler.sendEmptyMessage(0);
				} else {
					owner.noteListHandler.sendEmptyMessage(1);
				}
			} else {
				owner.noteListHandler.sendEmptyMessage(1);
			}
		} catch (Exception E) {
			owner.noteListHandler.sendEmptyMessage(1);
		}
	}
}
