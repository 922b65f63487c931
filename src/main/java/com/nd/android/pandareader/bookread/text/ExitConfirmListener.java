/*
 * On click, raises the BatchDownloadManager task flag and then asks the activity to exit. The
 * dialog itself is not dismissed here.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;

final class ExitConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	final TextViewerActivity activity;
	ExitConfirmListener(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		BatchDownloadManager.setTaskFlag(true);
		activity.requestExit();
	}
}
