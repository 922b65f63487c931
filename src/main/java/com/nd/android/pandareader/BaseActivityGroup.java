package com.nd.android.pandareader;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;

import com.nd.android.pandareader.misc.skin.SkinChangeListener;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Base of the screens that host other screens (the settings tabs, shake share). It slides in and
 * out like the other screens and passes a skin change on to the hosted screen shown.
 */
public class BaseActivityGroup extends ActivityGroup implements SkinChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onSkinChanged(boolean isNight) {
		Activity current = getCurrentActivity();
		if (current instanceof SkinChangeListener) {
			((SkinChangeListener) current).onSkinChanged(isNight);
		}
	}
}
