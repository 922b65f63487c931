package com.nd.android.pandareader.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the page views go to the reader's own touch handling (paging, taps, the menu).
 */
final class ThumbTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;

    ThumbTouchListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return activity.onTouchEvent(event);
    }
}
