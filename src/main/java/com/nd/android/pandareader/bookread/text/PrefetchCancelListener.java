/*
 * Negative button of the status-1 dialog from ChapterPrefetchThread. It cancels the dialog, then
 * raises both AppUtils flags, and unlike ChapterLoadCancelListener leaves the text view alone.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;

final class PrefetchCancelListener implements DialogInterface.OnClickListener {
	final ChapterPrefetchThread prefetchThread;

	PrefetchCancelListener(ChapterPrefetchThread prefetchThread) {
		this.prefetchThread = prefetchThread;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
		AppUtils.setConfirmFlag(true);
		AppUtils.setCancelFlag(true);
	}
}
