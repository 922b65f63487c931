/*
 * Handler that makes the activity's bottom bar visible whenever it receives a message; it runs on
 * the looper of the thread that created it.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

final class BottomShowHandler extends Handler {
	final CommonBookChapterActivity activity;

	BottomShowHandler(CommonBookChapterActivity chapteractivity) {
		activity = chapteractivity;
	}

	public final void handleMessage(Message message) {
		// Any message shows the bottom bar, whatever its content.
		activity.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
	}
}
