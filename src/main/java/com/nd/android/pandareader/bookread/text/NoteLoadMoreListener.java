/*
 * Load-more click for the notes list: the footer swaps its button for a progress bar and status
 * text, then notePageNo is pre-incremented and that page is loaded without the refresh flag, so
 * page 1 leads to loading page 2.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

// 获取更多
final class NoteLoadMoreListener implements View.OnClickListener {
    final ReadPanelController owner;

    NoteLoadMoreListener(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// 刷新
		owner.noteFooter.findViewById(R.id.btn_loadmore).setVisibility(View.GONE);
		owner.noteFooter.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		owner.noteFooter.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
		owner.loadNotes(++owner.notePageNo, false);
	}
}
