/*
 * Animation listener that rotates CartoonOnlineActivity's page views around a transition. At start
 * it swaps currentView and nextView so that currentView holds the incoming image, and it hides
 * previousView.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class FlipAnimationListener implements Animation.AnimationListener {
    final CartoonOnlineActivity owner;

    FlipAnimationListener(CartoonOnlineActivity activity) {
        owner = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // At the end the outgoing page, now nextView, is hidden. Both views reset
        // their scroll for reuse.
        owner.currentView.setVisibility(View.VISIBLE);
        owner.currentView.clearAnimation();
        owner.currentView.scrollTo(0, 0);
        owner.nextView.setVisibility(View.INVISIBLE);
        owner.nextView.clearAnimation();
        owner.nextView.scrollTo(0, 0);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The swap must happen at start so that onAnimationEnd sees the incoming image as
        // currentView. previousView is hidden and unscrolled because this swap does not involve
        // it.
        ImageView imageview = owner.currentView;
        owner.currentView = owner.nextView;
        owner.nextView = imageview;
        owner.previousView.setVisibility(View.INVISIBLE);
        owner.previousView.scrollTo(0, 0);
    }
}
