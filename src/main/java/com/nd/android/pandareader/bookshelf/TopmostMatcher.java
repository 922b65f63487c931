package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ExistMatcher;
import com.nd.android.pandareader.common.ActivityStack;

/**
 * Accepts the given shelf only while it is the top screen of the activity stack.
 */
final class TopmostMatcher implements ExistMatcher {
	private final BookShelfActivity activity;

	TopmostMatcher(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean match(BaseActivity candidate) {
		return candidate == activity && ActivityStack.getActivity(0) == activity;
	}
}
