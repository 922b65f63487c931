/*
 * Handles a tap on a background row's radio button: once the button is checked, its id, the row
 * position, selects the background and the manager screen closes.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;
import android.widget.RadioButton;

final class RadioClickListener implements View.OnClickListener {
    final BackgroundAdapter adapter;

    RadioClickListener( BackgroundAdapter adapter_ ) {
	this.adapter = adapter_;
    }

    public final void onClick( View view ) {
	if( ( ( RadioButton ) view ).isChecked() ) {
	    final int BBBB = view.getId();
	    this.adapter.backgroundManager.selectBackground( BBBB );
	    this.adapter.backgroundManager.finish();
	}
    }
}
