/*
 * Paged browser for color schemes. onCreate requests a custom title, hides the grid behind a large
 * progress view and wires previous/next page and selection listeners. It then starts
 * LoadSchemesThread to load schemes off the UI thread. The page counters, selection index and
 * four-slot pageSchemes are package-visible state shared with those listeners and
 * ColorSchemeHandler. onResume installs the custom title and sets its text.
 */
package com.nd.android.pandareader.setting.color;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

public class ColorSchemeManager extends BaseActivity {
	ColorScheme[] schemes = null;
	
	/**
	 * page and pageCount both start at 1, pageIndex at 0 and selectedIndex at -1.
	 */
	int page = 1;

	int pageCount = 1;

	Context context = null;
	
	SettingManager settings = null;
	
	int pageIndex = 0;
	
	int selectedIndex = -1;
	
	/**
	 * Holds the schemes of one page; it has four slots.
	 */
	ColorScheme[] pageSchemes = new ColorScheme[4];
	
	AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedListener(this);
	
	View.OnClickListener prevPageListener = new PrevPageClickListener(this);
	
	View.OnClickListener nextPageListener = new NextPageClickListener(this);
	
	Handler handler = new ColorSchemeHandler(this);
	
	AdapterView.OnItemClickListener itemClickListener = new SchemeGridClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
		settings = SettingManager.getInstance();
		
		context = getBaseContext();
		
		setContentView(R.layout.colorscheme_layout);
		
		findViewById(R.id.colorscheme_grid).setVisibility(View.GONE);
		findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		
		findViewById(R.id.prev_page).setOnClickListener(prevPageListener);
		findViewById(R.id.next_page).setOnClickListener(nextPageListener);
		((GridView)findViewById(R.id.colorscheme_grid)).setOnItemSelectedListener(itemSelectedListener);
		
		// Started only after the views and listeners are in place.
		new LoadSchemesThread(this).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_colorscheme_manager, menu);
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Installs the title layout; left_text and custom_title exist only after this call.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		
		TextView title = (TextView) findViewById(R.id.left_text); 
		
		title.setText
			(getString(R.string.colorscheme_label));
		
		// Clears the padding of the title container so the custom title fills the bar.
		View contentView = (View) ((RelativeLayout) findViewById(R.id.custom_title)).getParent();
		
		contentView.setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void onSkinChanged(boolean isChanged) {
		super.onSkinChanged(isChanged);
		
		
	}
}
