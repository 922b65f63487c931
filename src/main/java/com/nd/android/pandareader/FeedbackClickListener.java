package com.nd.android.pandareader;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

/**
 * Opens the feedback page in the info browser, as the "feedback" action does.
 */
final class FeedbackClickListener implements View.OnClickListener {
	final BaseActivity activity;

	FeedbackClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
		intent.putExtra("code_visit_url", UrlBuilder.getFeedbackUrl());
		activity.startActivity(intent);
	}
}
