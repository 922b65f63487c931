/*
 * Applies note-page results to the note panel on the handler's thread, using noteData, noteList,
 * noteAdapter and noteFooter. Message 0 refreshes the count hint and shows either the list or the
 * no-note placeholder. Message 1 shows a network-error placeholder only when no notes are listed.
 * Message 2 switches the footer to loading and fetches notePageNo without replacing existing
 * notes. Each message first hides the waiting indicator and ends pull-to-refresh.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.shakeshare.PullToRefreshListView;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

//load notes handler.
final class NoteListHandler extends Handler {
	final ReadPanelController owner;

	NoteListHandler(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
			owner.activity.hideWaiting();
			PullToRefreshListView noteListView;
			ImageView imgNoteInfo;
			noteListView = (PullToRefreshListView) owner.activity.findViewById(R.id.noteListView);
			noteListView.onRefreshComplete();

			switch (msg.what) {
			case 0:
				TextView tvNoteHint = (TextView) owner.activity.findViewById(R.id.tv_note_count_hint);
				tvNoteHint.setText(owner.activity.getString(R.string.note_count_hint, owner.noteCount));
				// State 10000 passes the whole accumulated noteList to the adapter. Another state
				// makes the list INVISIBLE, keeping its space, behind the placeholder.
				if (owner.noteData.resultState == 10000) {
					owner.noteAdapter.setItems(owner.noteList);
					owner.noteAdapter.notifyDataSetChanged();
					noteListView.setVisibility(View.VISIBLE);
					if (owner.noteList.size() > 0) {
						owner.activity.findViewById(R.id.layout_nonote).setVisibility(View.GONE);
						owner.noNoteShown = false;
					} else {
						imgNoteInfo = (ImageView) owner.activity.findViewById(R.id.img_note_info);
						imgNoteInfo.setImageResource(R.drawable.comment_no_note);
						owner.activity.findViewById(R.id.img_note_arrows).setVisibility(View.INVISIBLE);
						owner.activity.findViewById(R.id.layout_nonote).setVisibility(View.VISIBLE);
						owner.noNoteShown = true;
					}
					
					// Reaching the server's last page removes the footer. For example, notePageNo
					// 2 with pageNum 2 stops further load-more.
					if (owner.notePageNo >= owner.noteData.pageNum) {
						owner.noteListView.removeFooterView(owner.noteFooter);
					}
                    // The bottom layout is hidden on this path whether or not any notes exist.
                    owner.activity.findViewById(R.id.note_bottom_layout).setVisibility(View.GONE);
				} else {
					imgNoteInfo = (ImageView) owner.activity.findViewById(R.id.img_note_info);
					imgNoteInfo.setImageResource(R.drawable.comment_no_note);
					noteListView.setVisibility(View.INVISIBLE);
					// Arrows and bottom layout are shown only when nothing is listed. With notes
					// present, both become INVISIBLE.
					if (owner.noteList.size() <= 0) {
						owner.activity.findViewById(R.id.img_note_arrows).setVisibility(View.VISIBLE);
                        owner.activity.findViewById(R.id.note_bottom_layout).setVisibility(View.VISIBLE);
					}else{
						owner.activity.findViewById(R.id.img_note_arrows).setVisibility(View.INVISIBLE);
                        owner.activity.findViewById(R.id.note_bottom_layout).setVisibility(View.INVISIBLE);
					}
					owner.activity.findViewById(R.id.layout_nonote).setVisibility(View.VISIBLE);
					owner.noNoteShown = true;
				}

				// After message 0, an existing footer returns to its idle look in both the success
				// and other-state paths.
				if (owner.noteFooter != null) {
					owner.noteFooter.findViewById(R.id.btn_loadmore).setVisibility(View.VISIBLE);
					owner.noteFooter.findViewById(R.id.progressBar).setVisibility(View.GONE);
					owner.noteFooter.findViewById(R.id.tv_status).setVisibility(View.GONE);
				}
				break;
			case 1:
				// A failure while notes are already listed only returns the footer to its idle look.
				if (owner.noteList.size() <= 0) {
					owner.activity.findViewById(R.id.note_bottom_layout).setVisibility(View.VISIBLE);
					owner.activity.findViewById(R.id.img_note_arrows).setVisibility(View.VISIBLE);
					imgNoteInfo = (ImageView) owner.activity.findViewById(R.id.img_note_info);
					imgNoteInfo.setImageResource(R.drawable.comment_network_error);
					owner.activity.findViewById(R.id.layout_nonote).setVisibility(View.VISIBLE);
					owner.noNoteShown = true;
				} else if (owner.noteFooter != null) {
					owner.noteFooter.findViewById(R.id.btn_loadmore).setVisibility(View.VISIBLE);
					owner.noteFooter.findViewById(R.id.progressBar).setVisibility(View.GONE);
					owner.noteFooter.findViewById(R.id.tv_status).setVisibility(View.GONE);
				}
				break;
			// NotePagingScrollListener sends this after incrementing notePageNo, so the page
			// fetched here is the next one.
			case 2:
				owner.noteFooter.findViewById(R.id.btn_loadmore).setVisibility(View.GONE);
				owner.noteFooter.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				owner.noteFooter.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
				owner.loadNotes(owner.notePageNo, false);
				break;
			default:
				super.handleMessage(msg);
			}
		} catch (Exception e) {
			// Exceptions from view lookups or null data are only logged.
			Logger.debug(e);
		}
	}
}
