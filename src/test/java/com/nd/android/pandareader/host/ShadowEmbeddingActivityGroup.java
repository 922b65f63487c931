package com.nd.android.pandareader.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host-side shadow (registered in robolectric.properties): Robolectric's ShadowActivityGroup
 * answers getCurrentActivity() from a field only setCurrentActivity() fills; this one falls back
 * to the group's LocalActivityManager, as the framework does.
 */
@Implements(ActivityGroup.class)
public class ShadowEmbeddingActivityGroup extends ShadowActivityGroup {
	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		Activity current = super.getCurrentActivity();
		return current != null ? current : ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
	}
}
