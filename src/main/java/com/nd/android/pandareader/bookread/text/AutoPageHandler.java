package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * What 0, shortly after the drawer opened: the drawer's panels (comments, tips, notes, book detail,
 * sign-in) are built for the book being read and start loading.
 */
final class AutoPageHandler extends Handler {
	final TextViewerActivity activity;

	AutoPageHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	/**
	 * The shop's book being read (id and resource type): the one it was opened from, or the one a
	 * local book was identified as before; its id is empty when the shop doesn't know it.
	 */
	static AppraisedInfo shopBook(TextViewerActivity activity) {
		String url = activity.getIntent().getStringExtra("key_primeval_url");
		AppraisedInfo book = new AppraisedInfo();
		book.bookId = activity.bookId != null ? activity.bookId : ViewerActivity.parseBookId(url);
		book.resType = ViewerActivity.getUrlType(url);
		AppraisedInfo linked = android.text.TextUtils.isEmpty(book.bookId) ? com.nd.netprotocol.NdDataHelper.getAppraisedInfo(activity.filePath) : null;
		return linked != null ? linked : book;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what != 0 || activity.commentView == null || activity.commentPanel != null) {
			return;
		}
		ReadPanelController panel = new ReadPanelController(activity);
		// A book the shop doesn't know is looked up by its title and the page on screen, as the
		// identify dialog does.
		AppraisedInfo book = shopBook(activity);
		panel.setResId(book.bookId);
		panel.setResType(book.resType);
		panel.setResSource(activity.isFileType(".txt") ? activity.getBookTitle() : activity.fileName);
		panel.setResExtra(activity.textDraw != null ? activity.textDraw.getPageText() : null);
		panel.setBookName(activity.statePanel != null ? activity.statePanel.getText() : activity.fileName);
		activity.commentPanel = panel;
		panel.initPanels();
		if (activity.textDraw != null) {
			activity.textDraw.setCommentShowing(true);
		}
	}
}
