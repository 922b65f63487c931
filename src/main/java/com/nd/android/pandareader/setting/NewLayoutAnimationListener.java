/*
 * Animation listener for the new layout. Controls are disabled while the animation runs. When it
 * ends, they are enabled again, the new layout is hidden and the origin layout is refreshed.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader_rmjdmm.R;

final class NewLayoutAnimationListener implements Animation.AnimationListener {

	final SettingTheme theme;

	NewLayoutAnimationListener(SettingTheme schemesettings) {

		theme = schemesettings;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		theme.setControlsEnabled(true);
		// Invisible, so the layout keeps its space; then the origin layout is refreshed.
		theme.findViewById(R.id.theme_setting_new_layout).setVisibility(View.INVISIBLE);
		theme.refreshOriginLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Disabling the controls at the start blocks taps on them until onAnimationEnd enables
		// them again.
		theme.setControlsEnabled(false);
	}
}
