/*
 * Finishes the ColorSchemeViewer it was built with, returning to the screen beneath.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;

/**
 * Closes the scheme preview.
 */
final class BackClickListener implements View.OnClickListener {
	final ColorSchemeViewer viewer;

	BackClickListener(ColorSchemeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onClick(View view) {
		viewer.finish();
	}
}
