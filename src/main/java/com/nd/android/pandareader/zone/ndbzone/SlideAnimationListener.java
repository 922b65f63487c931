/*
 * Mirror of FlipAnimationListener using previousView. At start it swaps currentView with
 * previousView and hides nextView. At end it shows currentView, hides the outgoing previousView,
 * and clears both views' animation and scroll.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class SlideAnimationListener implements Animation.AnimationListener {
    final CartoonOnlineActivity owner;

    SlideAnimationListener(CartoonOnlineActivity activity) {
        owner = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.currentView.setVisibility(View.VISIBLE);
        owner.currentView.clearAnimation();
        owner.currentView.scrollTo(0, 0);
        // After the swap, previousView holds the image that was current when the animation began.
        owner.previousView.setVisibility(View.INVISIBLE);
        owner.previousView.clearAnimation();
        owner.previousView.scrollTo(0, 0);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ImageView imageview = owner.currentView;
        owner.currentView = owner.previousView;
        owner.previousView = imageview;
        owner.nextView.setVisibility(View.INVISIBLE);
        owner.nextView.scrollTo(0, 0);
    }
}
