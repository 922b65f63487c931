package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The appraisal of a local book (BookInfoThread): 0 found the shop's book (bookid, bookname in the
 * data), which the reader takes as this book's id; 1 found none; 2 could not reach the server.
 */
final class JumpHandler extends Handler {
	final TextViewerActivity activity;

	JumpHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		activity.hideWaiting();
		switch (message.what) {
			case 0:
				activity.bookId = message.getData().getString("bookid");
				Toast.makeText(activity, activity.getString(R.string.appraise_found, message.getData().getString("bookname")),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(activity, R.string.appraise_not_found, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
