/*
 * A click listener whose onClick ignores every click it receives.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

	final ReadPanelController owner;

	NoOpClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {

	}
}
