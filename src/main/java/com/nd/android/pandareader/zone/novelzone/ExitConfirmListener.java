/*
 * Positive-button listener of the exit dialog: it prepares the exit, flushes pending state and
 * sets the batch task flag to true, then finishes the activity.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.DialogInterface;

import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;

/**
 * Confirms the exit dialog by finalizing pending state.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {

	final ROChapterActivity activity;

	ExitConfirmListener(ROChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ROChapterActivity.prepareExit(activity);
		activity.flushPending();
		BatchDownloadManager.setTaskFlag(true);
		activity.finish();
	}
}
