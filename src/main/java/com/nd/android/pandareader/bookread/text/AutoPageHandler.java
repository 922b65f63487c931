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

	@Override
	public final void handleMessage(Message message) {
		if (message.what != 0 || activity.commentView == null || activity.commentPanel != null) {
			return;
		}
		String url = activity.getIntent().getStringExtra("key_primeval_url");
		ReadPanelController panel = new ReadPanelController(activity);
		String bookId = activity.bookId != null ? activity.bookId : ViewerActivity.parseBookId(url);
		int resType = ViewerActivity.getUrlType(url);
		// A local book the shop identified before goes by the shop's id; any other is looked up
		// by its title and the page on screen, as the identify dialog does.
		AppraisedInfo linked = android.text.TextUtils.isEmpty(bookId) ? com.nd.netprotocol.NdDataHelper.getAppraisedInfo(activity.filePath) : null;
		if (linked != null) {
			bookId = linked.bookId;
			resType = linked.resType;
		}
		panel.setResId(bookId);
		panel.setResType(resType);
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
