package com.nd.android.pandareader;

/**
 * Test applied to the screens in {@link com.nd.android.pandareader.common.ActivityStack} when
 * looking one up.
 */
public interface ExistMatcher {
	boolean match(BaseActivity activity);
}
