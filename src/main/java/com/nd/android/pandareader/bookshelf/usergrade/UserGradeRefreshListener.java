/*
 * Reacts to refreshGroup. A refresh cancels any unfinished pull and the retractor's work, then
 * starts a new personal-info pull. A scroll moves scrollBackground's top margin to the header
 * offset for the new scroll position.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.nd.android.pandareader.zone.personal.RefreshGroup.OnRefreshListener;

final class UserGradeRefreshListener implements OnRefreshListener {

	final UserGradeActivity activity;

	UserGradeRefreshListener(final UserGradeActivity a) {
		this.activity = a;
	}

	@Override
	public void onRefresh() {
		// Cancelling first keeps at most one personal-info pull in flight, with pullFuture holding
		// the newest one.
		if (activity.pullFuture != null && !activity.pullFuture.isDone()) {
			activity.pullFuture.cancel(true);
			activity.pullFuture = null;
		}
		if (activity.retractor != null) {
			activity.retractor.cancel();
		}
		activity.personalPulled = true;
		if (activity.retractor != null) {
			activity.pullFuture = activity.retractor.pullPersonalInfo();
		}
	}

	@Override
	public void onScrollChanged(final int scrollY) {
		if (activity.scrollBackground == null) {
			return;
		}
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.scrollBackground.getLayoutParams();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.topMargin = UserGradeActivity.getHeaderOffset(activity, scrollY);
		activity.scrollBackground.setLayoutParams(layoutParams);
	}

}
