/*
 * Handles clicks on the home tab bar. Position 1, the book shop, hides the keyboard and either
 * follows a pending switch or resets the shop page. Position 0 scrolls a visible bookshelf back to
 * its first page. A pending switch is cleared before it is used, so it acts once and later clicks
 * take the normal path.
 */
package com.nd.android.pandareader.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.ActivityHelper;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.common.view.OnPageChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.BookShopActivity;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

final class BookShopTabListener implements OnPageChangeListener {

	final Pandareader activity;

	BookShopTabListener(final Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void onTabClicked(final TabGroup group, final int newPosition) {
		if (newPosition == 1) {
			AppUtils.hideSoftInput(activity);
			final Activity currentActivity = activity.getCurrentActivity();
			if (activity.pendingTabSwitch) {
				Pandareader.clearPendingTabSwitch(activity);
				// Any intentUrl other than the "BOOK_SHOP" marker, empty ones included, opens
				// ShowInfoBrowserActivity with that URL and the from_book_shop flag. The marker
				// falls through to resetting the shop.
				if (TextUtils.isEmpty(activity.intentUrl)
						|| !activity.intentUrl
								.equals("BOOK_SHOP")) {
					final Bundle bundle = new Bundle();
					bundle.putString("code_visit_url",
							activity.intentUrl);
					bundle.putBoolean("from_book_shop", true);
					activity.launchActivity(ShowInfoBrowserActivity.class,
							bundle);
				} else {
					// A browser page showing in the shop tab is replaced by a fresh
					// BookShopActivity and then destroyed. In any other case the cast requires the
					// current activity to be a BookShopActivity, whose current tab is reloaded.
					if ((currentActivity instanceof ShowInfoBrowserActivity)) {
						activity.launchActivity(BookShopActivity.class);
						ActivityHelper.destroy(currentActivity);
					} else {
						final BookShopActivity bookShopActivity = (BookShopActivity) currentActivity;
						bookShopActivity.reloadCurrentTab();
					}
				}
			} else {
				if ((currentActivity instanceof ShowInfoBrowserActivity)) {
					activity.launchActivity(BookShopActivity.class);
					ActivityHelper.destroy(currentActivity);
				} else {
					final BookShopActivity bookShopActivity = (BookShopActivity) currentActivity;
					bookShopActivity.reloadCurrentTab();
				}
			}
		} else if (newPosition == 0) {
			final Activity currentActivity = activity.getCurrentActivity();
			if (currentActivity != null
					&& (currentActivity instanceof BookShelfActivity)) {
				((BookShelfActivity) currentActivity).scrollToFirstPage();
			}
		}
	}
}
