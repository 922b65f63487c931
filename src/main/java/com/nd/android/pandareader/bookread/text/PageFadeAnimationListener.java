package com.nd.android.pandareader.bookread.text;

import android.view.animation.Animation;

final class PageFadeAnimationListener implements
		android.view.animation.Animation.AnimationListener {
	final TextViewerActivity activity;
	PageFadeAnimationListener(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	/**
	 * textDraw must be non-null here; it is marked not animating only after the status bar and the
	 * text have dropped the animation that kept them shifted.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.statePanel.clearAnimation();
		activity.textDraw.clearAnimation();
		activity.textDraw.setAnimating(false);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
