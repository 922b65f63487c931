package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Shares a note's text, at most 140 chars, through the sharing apps of the device: what 1 the text
 * meant for the book shop, what 2 the one meant for the microblog.
 */
final class ShareHandler extends Handler {
	final TextViewerActivity activity;

	ShareHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		String text = message.what == 1 ? activity.bookshopShareText : activity.sinaShareText;
		if (text == null || text.length() == 0) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.note_share)));
	}
}
