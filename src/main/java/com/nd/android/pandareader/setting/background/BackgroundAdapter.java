/*
 * Builds one list row per background choice, each with a thumbnail, a radio button and a divider
 * line. The thumbnail is an asset image or a solid color showing the app name in the item's text
 * color. The constructor copies the manager's backgrounds into pageItems, allocating that array if
 * it is null, and getView reads pageItems by position. A row's radio button is checked when its
 * item matches the saved background image or color. The button's id is the row position, which
 * RadioClickListener reads back to pick the background.
 */
package com.nd.android.pandareader.setting.background;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

import java.io.IOException;
import java.io.InputStream;

public final class BackgroundAdapter extends BaseAdapter {
    private Context context;
    final BackgroundManager backgroundManager;
    /**
     * Fixed row count, not taken from backgrounds.length; getView indexes pageItems with every
     * position from 0 to itemCount - 1.
     */
    private int itemCount = 24;

    public BackgroundAdapter( BackgroundManager backgroundManager_, Context context_ ) {
	super();
	this.backgroundManager = backgroundManager_;
	this.context = context_;
	// An existing pageItems array is kept and its leading slots are overwritten, so its length may
	// differ from backgrounds.length.
	if( this.backgroundManager.pageItems == null ) {
	    this.backgroundManager.pageItems = new BackgroundItem[this.backgroundManager.backgrounds.length];
	}
	for(  int i = 0; i < this.backgroundManager.backgrounds.length; i++ ) {
	    if( this.backgroundManager.pageItems != null )
		this.backgroundManager.pageItems[i] = this.backgroundManager.backgrounds[i];
	}
    }

    public final int getCount() {
	return this.itemCount;
    }

    /**
     * The position itself serves as both item and id; the rows hold no separate data objects.
     */
    public final Object getItem( int i ) {
	return i;
    }

    public final long getItemId( int i ) {
	return i;
    }

    public final View getView( int i, View arg1, ViewGroup arg2 ) {
	RelativeLayout relativeLayout = new RelativeLayout( this.context );

	String bgPath = null;
	String bgRealPath = null;
	int bgColor = 0xFFFFFFFF;
	int bgRealColor = 0xFFFFFFFF;

	LinearLayout layout0 = new LinearLayout( this.context );
	// Fixed id that the divider's BELOW rule refers to, placing the divider under this row.
	layout0.setId( 666666 );
	layout0.setPadding( this.backgroundManager.padding, 0, this.backgroundManager.padding, 0 );

	// Mode 1 is image mode, compared by path; any other mode is compared by color, matching the
	// modes that SaveClickListener writes.
	if( this.backgroundManager.settings.getBackgroundMode() == 1 ) {
	    bgPath = this.backgroundManager.pageItems[i].getPath();
	    bgRealPath = this.backgroundManager.settings.getBackgroundImage();
	} else {
	    bgColor = this.backgroundManager.pageItems[i].getColor();
	    bgRealColor = this.backgroundManager.settings.getBackgroundColor();
	}

	layout0.setGravity( Gravity.CENTER_VERTICAL );
	LinearLayout layout1 = new LinearLayout( this.context );

	// Type 1 items draw an asset thumbnail; all others fill the box with their own color.
	if( this.backgroundManager.pageItems[i].getType() == 1 ) {
	    InputStream inStream = null;

	    try {
		// If opening fails, the IOException is dropped and inStream stays null.
		inStream = this.backgroundManager.context.getAssets().open(
			this.backgroundManager.pageItems[i].getThumbPath() );
	    } catch( IOException e ) {
		;
	    }

	    Drawable d = Drawable.createFromStream(
		    inStream,
		    this.backgroundManager.pageItems[i].getThumbPath() );
	    layout1.setBackgroundDrawable( d );
	    if( inStream != null ) {
		try {
		    inStream.close();
		} catch( IOException e ) {
		    ;
		}
	    }
	} else {
	    layout1.setBackgroundDrawable( new ColorDrawable( this.backgroundManager.pageItems[i].getColor() ) );
	}

	layout1.setLayoutParams( new AbsListView.LayoutParams( 90, 120 ) );
	layout1.setGravity( Gravity.CENTER );

	TextView textView = new TextView( this.context );

	// The sample text is the app name, drawn in the item's text color so the row previews the
	// pair.
	textView.setText( this.backgroundManager.getString( R.string.app_name ) );
	textView.setTextColor( this.backgroundManager.pageItems[i].getTextColor() );

	layout1.addView( textView );

	RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams( 60, 75 );
	params20.setMargins( 8, 8, 8, 8 );
	params20.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
	layout0.addView( layout1, params20 );

	RelativeLayout layout2 = new RelativeLayout( this.context );
	// RadioButton

	RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams( -2, -2 );
	params21.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );

	RadioButton rb = new RadioButton( this.context );

	// The button id carries the row position to RadioClickListener, which passes it to
	// selectBackground.
	rb.setId( i );
	rb.setFocusable( false );

	// In image mode the button is set only when both paths are non-null; otherwise it keeps the
	// RadioButton default.
	if( this.backgroundManager.settings.getBackgroundMode() == 1 ) {
	    if( bgPath != null && bgRealPath != null ) {
		if( bgPath.equals( bgRealPath ) ) {
		    rb.setChecked( true );
		} else {
		    rb.setChecked( false );
		}
	    }
	} else {
	    // Exact ARGB equality: item 0xFF000000 against saved 0xFF000000 checks the button, while
	    // 0xFE000000 would not.
	    if( bgColor == bgRealColor )
		rb.setChecked( true );
	    else
		rb.setChecked( false );
	}
	rb.setOnClickListener( new RadioClickListener( this ) );

	layout2.addView( rb, params21 );
	layout0.addView( layout2 );
	RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams( -1, -2 );
	params22.addRule( RelativeLayout.ALIGN_PARENT_TOP );
	relativeLayout.addView( layout0, params22 );

	TextView textView2 = new TextView( this.context );
	textView2.setBackgroundResource( R.drawable.line );
	// The divider is full width and 2 px tall, with a 10 px top margin below the row.
	RelativeLayout.LayoutParams params23 = new RelativeLayout.LayoutParams( -1, 2 );
	params23.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
	params23.addRule( RelativeLayout.BELOW, 666666 );
	params23.setMargins( 0, 10, 0, 0 );

	relativeLayout.addView( textView2, params23 );

	return relativeLayout;
    }
}
