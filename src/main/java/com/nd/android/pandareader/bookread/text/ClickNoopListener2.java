/*
 * A second click listener of the same shape: it stores its ReadPanelController and ignores every
 * click.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class ClickNoopListener2 implements View.OnClickListener {
    final ReadPanelController owner;

    ClickNoopListener2(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
	}
}
