/*
 * Touch listener that returns true for every event, so each touch on its view counts as handled
 * and goes no further.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    final TextViewerActivity activity;
    ConsumeTouchListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
