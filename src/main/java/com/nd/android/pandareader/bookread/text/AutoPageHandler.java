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
		panel.setResId(bookId);
		panel.setResType(ViewerActivity.getUrlType(url));
		panel.setBookName(activity.statePanel != null ? activity.statePanel.getText() : activity.fileName);
		activity.commentPanel = panel;
		panel.initPanels();
		if (activity.textDraw != null) {
			activity.textDraw.setCommentShowing(true);
		}
	}
}
