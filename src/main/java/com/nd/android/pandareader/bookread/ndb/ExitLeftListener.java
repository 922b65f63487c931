package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The centre page slides out to the left while the right view, holding the next page, slides in.
 * At the start the views rotate: the right view becomes the centre, the old centre the left
 * neighbour. At the end the old page is hidden and the following page preloaded.
 */
final class ExitLeftListener implements Animation.AnimationListener {
    final ComicActivity activity;

    ExitLeftListener(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ImageView incoming = activity.rightImage;
        incoming.scrollTo(0, 0);
        incoming.setVisibility(View.VISIBLE);
        activity.rightImage = activity.leftImage;
        activity.leftImage = activity.centerImage;
        activity.centerImage = incoming;
        activity.rightImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.leftImage.setVisibility(View.INVISIBLE);
        activity.leftImage.clearAnimation();
        activity.leftImage.scrollTo(0, 0);
        activity.centerImage.clearAnimation();
        activity.pageHandler.post(activity.startupRunnable);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
