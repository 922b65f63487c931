package com.nd.android.pandareader.bookread.ndb;

import android.view.animation.Animation;

/**
 * The thumbnails' slide to the next or previous page ended: the slide is undone on the views, the
 * thumbnails take their new pages, and a jump waiting for the new page is applied.
 */
final class ThumbAnimationListener implements Animation.AnimationListener {
    final MagazineActivity activity;

    ThumbAnimationListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.centerThumb.clearAnimation();
        activity.leftThumb.clearAnimation();
        activity.rightThumb.clearAnimation();
        activity.settleThumbs();
        activity.showThumbs();
        if (activity.viewSettings.isWholeMode()) {
            activity.refreshLayers();
        }
        activity.flipping = false;
        activity.applyPendingJump();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
