/*
 * Any object attached to the message is logged first. The wait indicator is then hidden, a long
 * toast fills the parse_error format with the file name, and the activity finishes.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * The book file could not be read: the reader says so and closes.
 */
final class ErrorHandler extends Handler {
	final TextViewerActivity activity;

	ErrorHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.obj != null) {
			Logger.error(message.obj);
		}
		// Hidden before finishing so no indicator outlives the reader.
		activity.hideWaiting();
		Toast.makeText(activity, String.format(activity.getString(R.string.parse_error), activity.fileName),
				Toast.LENGTH_LONG).show();
		activity.finish();
	}
}
