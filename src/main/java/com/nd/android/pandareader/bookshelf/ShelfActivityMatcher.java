package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ExistMatcher;

/**
 * Finds the shelf on the activity stack.
 */
final class ShelfActivityMatcher implements ExistMatcher {
	@Override
	public final boolean match(BaseActivity activity) {
		return activity instanceof BookShelfActivity;
	}
}
