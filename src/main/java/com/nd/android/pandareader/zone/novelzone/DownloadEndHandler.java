/*
 * On any message, hides the activity's waiting indicator, refreshes its chapter list and shows a
 * short "download ended" toast; the message contents are ignored.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class DownloadEndHandler extends Handler {
    final CommonBookChapterActivity activity;

    DownloadEndHandler(CommonBookChapterActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.hideWaiting();
        activity.updateChapterList();
        Toast.makeText(activity.context,
                activity.getString(R.string.download_end), Toast.LENGTH_SHORT)
                .show();
    }
}
