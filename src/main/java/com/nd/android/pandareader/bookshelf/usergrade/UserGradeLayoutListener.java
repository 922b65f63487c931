/*
 * One-shot layout callback: once scrollBackground has been laid out, it records that view's height
 * as screenHeightOffset and pins the view to the top with the header offset for scroll position 0.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class UserGradeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final UserGradeActivity activity;

	UserGradeLayoutListener(final UserGradeActivity a) {
		this.activity = a;
	}

	@Override
	public void onGlobalLayout() {
		if (activity.scrollBackground == null) {
			return;
		}
		// Removed first so that later layout passes, including the one caused by setLayoutParams
		// below, do not run this again.
		activity.scrollBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		activity.screenHeightOffset = activity.scrollBackground.getHeight();
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.scrollBackground.getLayoutParams();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.topMargin = UserGradeActivity.getHeaderOffset(activity, 0);
		activity.scrollBackground.setLayoutParams(layoutParams);
	}

}
