/*
 * Reader callback that shows the waiting dialog when a load starts, first saving the state and
 * position of a book that is already loaded. When loading finishes, it hides the dialog and closes
 * the reader.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.bookread.callback.ReaderCallback;

final class ReaderLoadCallback implements ReaderCallback {
    final TextViewerActivity activity;
    ReaderLoadCallback(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadStarted() {
        this.activity.showWaiting(true, 0);
        // Nothing is saved before the first touch or while textDraw has no loaded book.
        if (this.activity.textDraw != null && !this.activity.firstTouch && this.activity.textDraw.isLoaded()) {
            this.activity.textDraw.saveState();
            // Modes other than 0 and 1 leave scrollPosition and scrollOffset as they were.
            switch (this.activity.settings.getTurnPageMode()) {
                case 0:
                    this.activity.scrollPosition = this.activity.textDraw.getPageLocation();
                    this.activity.scrollOffset = this.activity.textDraw.getPageOffset();
                    break;
                case 1:
                    this.activity.scrollPosition = this.activity.textDraw.getScrollLocation();
                    this.activity.scrollOffset = this.activity.textDraw.getScrollOffset();
                    break;
            }
            this.activity.savedPageIndex = this.activity.textDraw.getPageOffset();
            this.activity.autoScroll = false;
            // During a sync, the progress is neither saved nor sent as a read-state update.
            if (!this.activity.isSyncing) {
                TextViewerActivity.saveReadProgress(this.activity);
                TextViewerActivity.requestReadStateUpdate(this.activity);
            }
        }
    }

    @Override
    public final void onLoadFinished() {
        this.activity.hideWaiting();
        this.activity.closeReader();
    }
}
