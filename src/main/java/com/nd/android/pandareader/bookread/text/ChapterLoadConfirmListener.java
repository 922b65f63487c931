/*
 * Positive button of the status-1 dialog that ChapterLoadThread builds. It dismisses the dialog
 * and calls loadChapter with the same fromStart, jumpMode and keepPosition values the thread was
 * given, then resets the text view.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;

final class ChapterLoadConfirmListener implements DialogInterface.OnClickListener {
	final ChapterLoadThread loadThread;
	private final boolean fromStart;
	private final int jumpMode;
	private final boolean keepPosition;

	ChapterLoadConfirmListener(ChapterLoadThread loadThread, boolean fromStart,
			int jumpMode, boolean keepPosition) {
		this.loadThread = loadThread;
		this.fromStart = fromStart;
		this.jumpMode = jumpMode;
		this.keepPosition = keepPosition;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		AppUtils.setConfirmFlag(AppUtils.getConfirmFlag());
		dialoginterface.dismiss();
		loadThread.activity.loadChapter(fromStart, jumpMode,keepPosition);
		loadThread.activity.textDraw.reset();
	}
}
