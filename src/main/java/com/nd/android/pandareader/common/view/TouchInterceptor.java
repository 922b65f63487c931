package com.nd.android.pandareader.common.view;

/**
 * Decides whether ILinearLayout takes a touch gesture away from its children.
 */
public interface TouchInterceptor {
	boolean intercept();
}
