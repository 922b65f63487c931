package com.nd.android.pandareader.zone.novelzone;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;

/**
 * Handles confirmation clicks on the message dialog.
 * Captures the checkbox state and starts the batch task.
 */
final class CheckBoxConfirmListener implements android.content.DialogInterface.OnClickListener {

    private final CheckBox checkBox;
	final ROChapterMessageHandler owner;

    /**
     * Initializes the listener with the handler and optional checkbox reference.
     */
    CheckBoxConfirmListener(ROChapterMessageHandler handler, CheckBox checkBox) {
    	this.owner = handler;
        this.checkBox = checkBox;
    }

    /**
     * Updates batch purchase preference and starts the pending download task.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // A missing checkbox counts as unchecked. The preference is stored before the task starts,
        // so the task sees the new value.
        BatchDownloadManager.setBatchPurchase(checkBox != null && checkBox.isChecked());
        BatchDownloadManager.startTaskIfIdle();
    }

}
