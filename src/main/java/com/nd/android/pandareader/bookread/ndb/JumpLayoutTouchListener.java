package com.nd.android.pandareader.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

/**
 * The jump panel keeps the touches that land on it from reaching the page below.
 */
final class JumpLayoutTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;

    JumpLayoutTouchListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
