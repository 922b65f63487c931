package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ExistMatcher;

/**
 * Finds the account tab on the activity stack.
 */
final class ActivityFilter implements ExistMatcher {
	@Override
	public final boolean match(BaseActivity activity) {
		return activity instanceof UserGradeActivity;
	}
}
