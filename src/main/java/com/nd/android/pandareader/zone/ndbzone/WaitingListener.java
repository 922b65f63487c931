/*
 * Reader callback that shows the activity's waiting indicator when loading starts, initializing
 * content and starting the load only while owner.loaded is false. When loading finishes, it hides
 * the indicator and closes the activity.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareader.bookread.callback.ReaderCallback;

final class WaitingListener implements ReaderCallback {
    final CartoonOnlineActivity owner;

    WaitingListener(CartoonOnlineActivity activity) {
        owner = activity;
    }

    @Override
    public final void onLoadStarted() {
        owner.showWaiting(true, 0);
        if (!owner.loaded) {
            CartoonOnlineActivity.initContent(owner);
            owner.startLoading();
        }
    }

    @Override
    public final void onLoadFinished() {
        owner.hideWaiting();
        owner.finish();
    }
}
