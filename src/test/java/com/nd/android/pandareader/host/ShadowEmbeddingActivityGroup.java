package com.nd.android.pandareader.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side shadow (registered in robolectric.properties): Robolectric's ShadowActivityGroup
 * answers getCurrentActivity() from a field only setCurrentActivity() fills; this one asks the
 * group's LocalActivityManager, as the framework does. It extends ShadowEmbeddedActivity, which
 * Robolectric uses for the Activity methods of a group too.
 */
@Implements(ActivityGroup.class)
public class ShadowEmbeddingActivityGroup extends ShadowEmbeddedActivity {
	@Implementation
	protected Activity getCurrentActivity() {
		return ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
	}
}
