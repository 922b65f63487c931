/*
 * Click handler that shows dialog 460 while a batch download task runs and otherwise asks the
 * activity to exit.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;

final class OnlineAccessClickListener implements View.OnClickListener {
    final TextViewerActivity activity;
    OnlineAccessClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (BatchDownloadManager.isTaskRunning()) {
            this.activity.showDialog(460);
        } else {
            this.activity.requestExit();
        }
    }
}
