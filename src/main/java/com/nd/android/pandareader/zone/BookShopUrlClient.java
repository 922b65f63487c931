/*
 * Intercepts link loads in the book shop web view and opens them in ShowInfoBrowserActivity unless
 * the base ZoneWebViewClient took them.
 */
package com.nd.android.pandareader.zone;

import android.os.Bundle;
import android.webkit.WebView;

import com.nd.android.pandareader.ActivityHelper;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_rmjdmm.R;

public final class BookShopUrlClient extends ZoneWebViewClient {
	final BookShopActivity activity;
	public BookShopUrlClient(BookShopActivity activity, BaseActivity ctx) {
		super(ctx);
		
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean shouldLoadUrlWithoutLogon = super.shouldOverrideUrlLoading(view, url);
		
		// When the base client did not take the URL, it is passed on in a bundle flagged as coming
		// from the book shop, with no session id to append.
		if (!shouldLoadUrlWithoutLogon) {
			this.activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			Bundle bundle = new Bundle();
			bundle.putString("code_visit_url", url);
			bundle.putBoolean("from_book_shop", true);
			bundle.putBoolean("need_to_append_sessionid", false);
			
			ActivityHelper.startActivity(this.activity, ShowInfoBrowserActivity.class, bundle);
		}

		// Always true, so the book shop web view itself never navigates to a clicked link.
		return true;
	}
}
