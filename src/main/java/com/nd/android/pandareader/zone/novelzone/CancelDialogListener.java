package com.nd.android.pandareader.zone.novelzone;

import android.content.DialogInterface;

import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;

/**
 * Handles cancellation of the confirmation dialog.
 * Clears batch task state and dismisses the dialog.
 */
final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {

	final ROChapterMessageHandler owner;

    CancelDialogListener(ROChapterMessageHandler handler) {
    	this.owner = handler;
    }

    /**
     * Cancels the dialog and resets the batch download task flag.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        // Clears the task flag after cancelling. ExitConfirmListener sets the same flag to true.
        BatchDownloadManager.setTaskFlag(false);
    }

}
