package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The centre page slides out to the right while the left view, holding the previous page, slides
 * in. At the start the views rotate: the left view becomes the centre, the old centre the right
 * neighbour. At the end the old page is hidden.
 */
final class ExitRightListener implements Animation.AnimationListener {
    final ComicActivity activity;

    ExitRightListener(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ImageView incoming = activity.leftImage;
        incoming.scrollTo(0, 0);
        incoming.setVisibility(View.VISIBLE);
        activity.leftImage = activity.rightImage;
        activity.rightImage = activity.centerImage;
        activity.centerImage = incoming;
        activity.leftImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.rightImage.setVisibility(View.INVISIBLE);
        activity.rightImage.clearAnimation();
        activity.rightImage.scrollTo(0, 0);
        activity.centerImage.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
