package com.nd.android.pandareader.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host-side shadow (registered for all tests in robolectric.properties): Robolectric's
 * ShadowActivity answers getParent() from its own field, which only setParent() fills, so an
 * activity embedded by LocalActivityManager (isChild() true) got null. This one falls back to the
 * parent the framework attached.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
