/*
 * Refreshes the chapter adapter on every message. When a load is in progress and it is not the
 * first load, it also hides the waiting display and resets the load state. It then updates the
 * page buttons.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;

final class ROChapterHandler extends Handler {

    final ROChapterActivity activity;

    ROChapterHandler(ROChapterActivity rochapteractivity)
    {
        activity = rochapteractivity;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        activity.refreshAdapter();
        if(activity.isLoading && !activity.isFirstLoad)
        {
            activity.hideWaiting();
            ROChapterActivity.resetLoadState(activity);
        }
        activity.updatePageButtons();
    }
}
