package com.nd.android.pandareader;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Switches of this build, read from the resources (values/bools_start.xml).
 */
public final class FeatureConfig {
	private static FeatureConfig instance;
	private final boolean appRecommendEnabled;

	private FeatureConfig() {
		appRecommendEnabled = ApplicationInit.appContext.getResources().getBoolean(R.bool.app_recommend_enabled);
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
}
