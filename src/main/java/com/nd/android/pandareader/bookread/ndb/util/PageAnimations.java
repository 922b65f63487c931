package com.nd.android.pandareader.bookread.ndb.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The magazine reader's page slides.
 */
public final class PageAnimations {
    static final long SLIDE_DURATION = 300L;

    private PageAnimations() {
    }

    /** Moves a view by dx pixels sideways from where it stands. */
    public static Animation slide(int dx) {
        Animation animation = new TranslateAnimation(0, dx, 0, 0);
        animation.setDuration(SLIDE_DURATION);
        return animation;
    }
}
