/*
 * Shows color schemes from SchemeRepository in a grid, with item clicks handled by
 * SchemeItemClickListener and a return button. The list is fetched before the layout is set and
 * kept in the package-visible schemes field. The bottom bar and progress view start hidden.
 * onSkinChanged reapplies the skin backgrounds to the layout, bottom bar and return button.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.util.SchemeRepository;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

public class ColorSchemeDownloadActivity extends BaseActivity {

	List schemes = null;

	private SettingManager settings = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		settings = SettingManager.getInstance();

        schemes = SchemeRepository.getInstance(this).fetchSchemes();
        
        setContentView(R.layout.colorscheme_layout);
        
        GridView grid = (GridView) findViewById(R.id.colorscheme_grid);
        
        // The initial background comes from the skin palette entry, the same key that
        // onSkinChanged reapplies.
        findViewById(R.id.colorscheme_layout).
        	setBackgroundColor(SkinManager.getPaletteColor("list_background"));
        
		grid.setAdapter(new ColorSchemeAdapter(this));
		grid.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		grid.setOnItemClickListener(itemClickListener);
		
		// INVISIBLE keeps these views' space in the layout while hiding them.
		findViewById(R.id.colorscheme_bottom).setVisibility(View.INVISIBLE);
		findViewById(R.id.progress_large).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.return_button).setOnClickListener(new ReturnClickListener(this));
	}
	
	/**
	 * Field initializers run before onCreate, so this listener already exists when the grid is
	 * given it.
	 */
	AdapterView.OnItemClickListener itemClickListener = new SchemeItemClickListener(this);
	
	Handler handler = new SchemeDownloadHandler(this);

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSkinChanged(boolean isChanged) {
		super.onSkinChanged(isChanged);
		
		SkinManager.applyBackground(findViewById(R.id.colorscheme_layout), 
				"list_background");
		SkinManager.applyBackground(findViewById(R.id.layout_bottom), 
				"default_title");
		SkinManager.applyBackground(findViewById(R.id.return_button), 
				"default_button_back_selector");
	}
	
}
