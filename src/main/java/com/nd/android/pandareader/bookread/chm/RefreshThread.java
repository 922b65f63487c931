/*
 * Background thread that only posts an empty message, so IndexHandler builds the contents list on
 * the handler's own thread.
 */
package com.nd.android.pandareader.bookread.chm;

final class RefreshThread extends Thread {
    final CHMIndex2Activity activity;

    RefreshThread(CHMIndex2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.handler.sendEmptyMessage(0);
    }
}
