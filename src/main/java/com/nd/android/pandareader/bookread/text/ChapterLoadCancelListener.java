/*
 * Negative button of the status-1 dialog that ChapterLoadThread builds. It raises both AppUtils
 * flags, cancels the dialog, then resets the activity's text view.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;

final class ChapterLoadCancelListener implements DialogInterface.OnClickListener {
	final ChapterLoadThread loadThread;

	ChapterLoadCancelListener(ChapterLoadThread loadThread) {
		this.loadThread = loadThread;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		AppUtils.setConfirmFlag(true);
		AppUtils.setCancelFlag(true);
		dialoginterface.cancel();
		loadThread.activity.textDraw.reset();
	}
}
