package com.nd.android.pandareader.setting;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader_rmjdmm.R;

final class OriginLayoutAnimationListener implements Animation.AnimationListener {

	final SettingTheme theme;

	OriginLayoutAnimationListener(SettingTheme schemesettings) {
		theme = schemesettings;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Controls stay disabled for the whole animation. At the end the origin layout is hidden.
		theme.setControlsEnabled(true);
		theme.findViewById(R.id.theme_setting_origin_layout).setVisibility(View.GONE);
		theme.refreshNewLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The new layout must show before it animates.
		theme.findViewById(R.id.theme_setting_new_layout).setVisibility(View.VISIBLE);
		theme.setControlsEnabled(false);
	}
}
