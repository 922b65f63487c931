/*
 * BaseHolder subclass that only keeps a reference to the home activity.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.home.holder.BaseHolder;

final class HomeHolder extends BaseHolder {

	final Pandareader activity;

	HomeHolder(final Pandareader activity) {
		this.activity = activity;
	}
}
