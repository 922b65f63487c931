/*
 * Positive button of the status-1 dialog from ChapterPrefetchThread. It dismisses the dialog and
 * calls gotoPreviousChapter on the thread's activity with fromStart and false.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;

final class PrefetchConfirmListener implements DialogInterface.OnClickListener {
	final ChapterPrefetchThread prefetchThread;
	private final boolean fromStart;

	PrefetchConfirmListener(ChapterPrefetchThread prefetchThread, boolean fromStart) {
		this.prefetchThread = prefetchThread;
		this.fromStart = fromStart;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		AppUtils.setConfirmFlag(AppUtils.getConfirmFlag());
		dialoginterface.dismiss();
		prefetchThread.activity.gotoPreviousChapter(fromStart, false);
	}
}
