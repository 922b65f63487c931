/*
 * Click handler that simply closes the BackgroundViewer it was given.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final BackgroundViewer viewer;

    CloseClickListener( BackgroundViewer viewer_ ) {
	this.viewer = viewer_;
    }

    public final void onClick( View v ) {
	this.viewer.finish();
    }
}
