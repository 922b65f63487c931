/*
 * One-shot pre-draw hook that shows the sliding guide the first time its view is about to draw.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.ViewTreeObserver;

import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.common.guide.WizardManager;

final class GuideOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final TextViewerActivity activity;
    private final View view;

    GuideOnPreDrawListener(TextViewerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        WizardManager.show(this.activity, GuideType.sliding);
        // The listener is already removed, so returning false cancels only this one drawing pass.
        return false;
    }
}
