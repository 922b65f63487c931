package com.nd.android.pandareader;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Switches of this build, read from the resources (values/bools_start.xml, bools_glue.xml).
 */
public final class FeatureConfig {
	private static FeatureConfig instance;
	private final boolean appRecommendEnabled;
	private final boolean signDisabled;

	private FeatureConfig() {
		appRecommendEnabled = ApplicationInit.appContext.getResources().getBoolean(R.bool.app_recommend_enabled);
		signDisabled = ApplicationInit.appContext.getResources().getBoolean(R.bool.sign_disabled);
	}

	public static synchronized FeatureConfig getInstance() {
		if (instance == null) {
			instance = new FeatureConfig();
		}
		return instance;
	}

	/** Whether the side menu shows the app recommendation entry. */
	public boolean isAppRecommendEnabled() {
		return appRecommendEnabled;
	}

	/** Whether the reader's panel leaves out the prompt for the daily sign-in. */
	public boolean isSignDisabled() {
		return signDisabled;
	}
}
