package com.nd.android.pandareader.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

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

	/** Intents started for a result by an embedded activity, with that activity's embedded id. */
	private static final Map<Intent, String> CHILD_STARTS = new WeakHashMap<Intent, String>();

	/** The embedded id of the child that started intent for a result, or null: its result goes there, as ActivityGroup does. */
	public static String takeChildStarter(Intent intent) {
		return CHILD_STARTS.remove(intent);
	}

	@Implementation
	protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if (realActivity.isChild() && requestCode >= 0) {
			CHILD_STARTS.put(intent, (String) ReflectionHelpers.getField(realActivity, "mEmbeddedID"));
		}
		reflector(DirectStart.class, realActivity).startActivityForResult(intent, requestCode, options);
	}

	@ForType(value = Activity.class, direct = true)
	interface DirectStart {
		void startActivityForResult(Intent intent, int requestCode, Bundle options);
	}
}
