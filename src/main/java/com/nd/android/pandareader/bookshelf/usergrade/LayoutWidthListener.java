/*
 * One-shot layout callback that copies the name panel's measured width into the activity's
 * spareHeight field, then sends message 1000 to the activity's handler.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.ViewTreeObserver;

final class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final UserGradeActivity activity;

    LayoutWidthListener(UserGradeActivity userGradeActivity) {
        this.activity = userGradeActivity;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.activity.namePanel != null) {
            // Unregisters itself first, so later layout passes don't repeat the measurement. While
            // namePanel is null it does nothing.
            this.activity.namePanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            this.activity.spareHeight = this.activity.namePanel.getWidth();
            if (this.activity.handler != null) {
                this.activity.handler.sendEmptyMessage(1000);
            }
        }
    }
}
