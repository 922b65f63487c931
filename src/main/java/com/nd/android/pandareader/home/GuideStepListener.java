/*
 * When the shelf guide is chosen during a welcome run, it runs the first-run check on the static
 * home instance and then marks it. It then refreshes the bookshelf if that is the page showing
 * now.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.common.guide.GuideListener;
import com.nd.android.pandareader.common.guide.GuideType;

final class GuideStepListener implements GuideListener {

	final Pandareader activity;

	GuideStepListener(final Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void onGuideSelected(final GuideType type) {

		if (type == GuideType.shelf && activity.showWelcome) {
			FirstRunChecker.check(Pandareader.instance);
			FirstRunChecker.mark(Pandareader.instance);

			// Other tabs are left alone and are not refreshed here.
			if (activity.getCurrentActivity() instanceof BookShelfActivity) {
				((BookShelfActivity) activity.getCurrentActivity()).requestRefresh();
			}
		}

	}
}
