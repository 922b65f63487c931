package com.nd.android.pandareader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts a screen of the app with a bundle of extras.
 */
public final class ActivityLauncher {

	private ActivityLauncher() {
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}
}
