/*
 * Stores the background shown in BackgroundViewer as the reading background, closes the viewer and
 * shows a success toast.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class SaveClickListener implements View.OnClickListener {
    final BackgroundViewer viewer;

    SaveClickListener( BackgroundViewer viewer_ ) {
	this.viewer = viewer_;
    }

    public final void onClick( View v ) {
	// Type 1 stores mode 1 with the image path; every other type stores mode 2 with the color.
	if( this.viewer.background.getType() == 1 ) {
	    this.viewer.settings.setBackgroundMode( 1 );
	    this.viewer.settings.setBackgroundImage( this.viewer.background.getPath() );
	} else {
	    this.viewer.settings.setBackgroundMode( 2 );
	    this.viewer.settings.setBackgroundColor( this.viewer.background.getColor() );
	}
	this.viewer.finish();
	Toast.makeText( this.viewer, this.viewer.getString( R.string.setting_success ), Toast.LENGTH_SHORT ).show();
    }
}
