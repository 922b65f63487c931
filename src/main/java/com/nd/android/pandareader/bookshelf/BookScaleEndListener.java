/*
 * Reacts only to the end of the scale animation on a merge target's background image. It clears
 * that animation from the image and makes the target's delete button visible again. While a drag
 * is still on, it also switches off the dragged cover's merge frame.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The dragged book left a merge target: the target shows its delete button again and the dragged
 * cover leaves merge mode.
 */
final class BookScaleEndListener implements Animation.AnimationListener {
	private final BookShelfDragHelper helper;
	private final View targetView;
	private final ImageView background;

	BookScaleEndListener(BookShelfDragHelper helper, View targetView, ImageView background) {
		this.helper = helper;
		this.targetView = targetView;
		this.background = background;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		background.clearAnimation();
		targetView.findViewById(R.id.shelf_delete).setVisibility(View.VISIBLE);
		View dragView = helper.dragView;
		// dragView is read from the helper only when the animation ends, since the drop listener
		// may already have ended the drag and set it to null; invalidate makes onDraw run again so
		// the frame goes away.
		if (dragView != null) {
			BookShelfImageView cover = (BookShelfImageView) dragView.findViewById(R.id.shelf_cover);
			cover.setMergeMode(false);
			cover.invalidate();
		}
	}
}
