/*
 * Shows one ColorScheme taken from the "scheme" intent extra. It displays the scheme's asset
 * preview image and sample text in the scheme's text color. It also offers a back button and an
 * options menu to use the scheme.
 */
package com.nd.android.pandareader.setting.color;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.IOException;
import java.io.InputStream;

public class ColorSchemeViewer extends BaseActivity {
	private ColorScheme scheme = null;

	private SettingManager settings = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The extra must be present, since every later step dereferences scheme.
		scheme = (ColorScheme) getIntent().getSerializableExtra("scheme");
		
		settings = SettingManager.getInstance();
		
		setContentView(R.layout.color_scheme_viewer_layout);
		
		InputStream inStream = null;
		
		try {
				// An IOException is dropped, leaving inStream null.
				inStream = getAssets().open(scheme.getImagePath());
		} catch(IOException ie) {
			;
		}
		
		Drawable drawable = Drawable.createFromStream(inStream, scheme.getImagePath());
		
		// The stream is closed only after the drawable has been read from it.
		if (inStream != null) {
			try {
				inStream.close();
			} catch(IOException ie) {
				;
			}
		}
		
		findViewById(R.id.image_id).setBackgroundDrawable(drawable);
		findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
		
		((TextView)findViewById(R.id.color_text_id)).setTextColor(scheme.getTextColor());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_use_colorscheme, menu);
		return true;
	}
}
