/*
 * Hosts three settings tabs in one screen, embedding the chosen child activity into bodyLayout
 * through the LocalActivityManager: ColorSetting for the font tab, SettingTheme for the theme tab,
 * and SettingOther for the other tab. selectTab is called from onCreate and from the tab
 * listeners; it moves the selection, puts the chosen tab visually on top and swaps the body.
 * onDestroy saves the open tab to the "setting" preferences as 0, 1 or 2, and onCreate restores
 * it. A back key that the embedded activity does not consume runs exitSettings, which makes sure
 * scheme files exist and saves settings. onResume re-applies power-saving values and registers for
 * skin changes, and onPause unregisters.
 */
package com.nd.android.pandareader.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivityGroup;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader.misc.skin.SkinManager2;
import com.nd.android.pandareader.setting.color.ColorSetting;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.setting.settingservice.SettingServiceBinder;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

public class Setting extends BaseActivityGroup {
    protected SettingManager settings;
	private LinearLayout bodyLayout = null;
	boolean colorTabSelected = false;
    protected SettingServiceBinder settingService = null;
    protected boolean active = false;
    protected int currentTab = 0;

    /**
     * Tapping a tab that is already selected does nothing. Any id other than the theme or other
     * tab opens the font tab.
     */
    final void selectTab(int id){
    	
    	
    	if(findViewById(id).isSelected()){
			
			if(id ==R.id.setting_view_teb_theme||id == R.id.setting_view_teb_other||id == R.id.setting_view_teb_font){
				return ;
			}
		}

		// The previous child view is removed and all three tabs are deselected before the new one
		// is marked.
		bodyLayout.removeAllViews();
		 Window view = null;
		findViewById(R.id.setting_view_teb_font).setSelected(false);
		findViewById(R.id.setting_view_teb_theme).setSelected(false);
		findViewById(R.id.setting_view_teb_other).setSelected(false);

		
		View mThemeTag  = findViewById(R.id.setting_view_teb_theme);
		View mOtherTag  = findViewById(R.id.setting_view_teb_other);
		View mFontTag  = findViewById(R.id.setting_view_teb_font);
		if(mThemeTag == null||mOtherTag == null||mFontTag == null){
			return ;
		}
		findViewById(id).setSelected(true);

		switch (id) {
	
		case R.id.setting_view_teb_theme:
			// bringToFront puts the last view called on top, so each case calls the chosen tab
			// last so that it overlaps its neighbours.
			mOtherTag.bringToFront();
			mFontTag.bringToFront();
			mThemeTag.bringToFront();
			view = getLocalActivityManager().startActivity("Module2",new Intent(this, SettingTheme.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.setting_view_teb_other:
			mThemeTag.bringToFront();
			mFontTag.bringToFront();
			mOtherTag.bringToFront();
			// Forwards this activity's "absolutePath" and "real_path" extras to SettingOther.
			view = getLocalActivityManager().startActivity("Module3",new Intent(this, SettingOther.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("absolutePath",  getIntent().getStringExtra("absolutePath")).putExtra("real_path",  getIntent().getStringExtra("real_path")));

			break;
		case R.id.setting_view_teb_font:
		default:
			mOtherTag.bringToFront();
			mThemeTag.bringToFront();
			mFontTag.bringToFront();
			// Set only when the font tab opens; nothing in this class sets it back to false.
			colorTabSelected = true;
			view = getLocalActivityManager().startActivity("Module1",new Intent(this, ColorSetting.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
		// The embedded activity's decor view becomes the only child of the body, filling it.
		bodyLayout.addView(view.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
	
    }


    /**
     * When the SettingScheme directory is missing, cannot be listed or is empty, copies the
     * default schemes into it and marks them installed. It then makes sure the directory for the
     * current day or night scheme path exists. All errors are logged and never reach the caller.
     */
    static void prepareSchemes(){
    	try{
    		File schemeParent = new File(BookFileUtils.resolvePath("SettingScheme/"));
    		File[] schemes = null;
    		if(!schemeParent.exists()||(schemes = schemeParent.listFiles())==null||schemes.length==0){
    			try{
    				FileDeleter.copyDefaults(SettingSchemeLoader.loadDefaultSchemes());
    				SettingManager.getInstance().setSchemesInstalled(true);
    			}
    			catch(Exception e){
    				Logger.error(e);
    			}
    		}
    		FileDeleter.ensureDir(SettingManager.getInstance().isNightModeEnabled() ? SettingManager.getInstance().getNightSchemePath() : SettingManager.getInstance().getDaySchemePath());
    	}
    	catch(Exception e){
    		Logger.error(e);
    	}
    }
    
    final void exitSettings(){
    	prepareSchemes();
        SettingManager.getInstance().setSchemeIndex(SettingManager.getInstance().getSchemeIndex());
        SettingManager.saveSettings();
    }

	@Override
	public void finish() {
		
		
		 super.finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toast support and skins are prepared before the layout is built, since the children may
        // use them.
        ToastUtil.init();
        SkinManager.loadSkins();
        
        // FEATURE_NO_TITLE must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingview_layout);
		
		bodyLayout = (LinearLayout) findViewById(R.id.setting_view_body);
		
		TextView name_label = (TextView) findViewById(R.id.name_label);
		name_label.setText(R.string.traffic_alert_setting);
		Button fontTool = (Button) findViewById(R.id.setting_view_teb_font);
		fontTool.setOnClickListener(new FontTabListener(this));
		
		Button themeTool = (Button) findViewById(R.id.setting_view_teb_theme);
		themeTool.setOnClickListener(new ThemeTabListener(this));
		Button otherTool = (Button) findViewById(R.id.setting_view_teb_other);
		otherTool.setOnClickListener(new OtherTabListener(this));
		
		
		View opearDesc = findViewById(R.id.common_back);
		opearDesc.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		opearDesc.setOnClickListener(new SettingBackListener(this));
		
		try {
			SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
			int index = preferences.getInt("currentTab",0);
			// Accepts the stored 1 or 2 as well as the tab resource ids themselves; any other
			// value opens the font tab. For example, a stored 2 opens the other tab.
			if(index ==1||index ==R.id.setting_view_teb_theme){
				index = R.id.setting_view_teb_theme;
			}
			else if(index ==2 ||index ==R.id.setting_view_teb_other){
				index = R.id.setting_view_teb_other;
			}
			else{
				index = R.id.setting_view_teb_font;
			}
			selectTab(index);
		}
		catch(Throwable e){
			Logger.error(e);
		}
        
    }

    @Override
    public void onDestroy() {
    	
    	// A local value that hides the field: 0 is the font tab, 1 the theme tab and 2 the other
    	// tab, matching the mapping in onCreate.
    	int currentTab = 0;
    	
    	SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE); 
    	Editor editor = settings.edit();  
    	if(findViewById(R.id.setting_view_teb_theme).isSelected()){
    		currentTab = 1;
    	}
    	else if(findViewById(R.id.setting_view_teb_other).isSelected()){
    		currentTab = 2;
    	}
    	
    	editor.putInt("currentTab",currentTab);
    	editor.commit(); 
    	
        SkinManager.recycleDrawables(this);
        super.onDestroy();
    }
	 
	
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent ev) {
	    Activity current = this.getCurrentActivity();
	    // The embedded tab activity gets the key first; only when it does not consume it does this
	    // activity handle the key.
	    if (current != null && current.onKeyDown(keyCode, ev)) {
	      return true;
	    } else {
	    	if(keyCode == KeyEvent.KEYCODE_BACK){
	    		// Settings are saved before the back key goes on to the default handling.
	    		exitSettings();
	    	}
	      return super.onKeyDown(keyCode, ev);
	    }
	  }
	  
    @Override
    public void onPause() {
        super.onPause();
        SkinManager2.getInstance().unregister();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(settings == null){
        	settings = SettingManager.getInstance();
        }
        // In power-saving mode, pushes the values SavePower already holds back through its
        // setters, which re-applies the Wi-Fi state and screen timeout.
        if(settings.getSavePowerMode() == SavePower.MODE_ON ) {
        	SavePower.getInstance().setSavePowerEnabled(SavePower.getInstance().isSavePowerEnabled());
        	SavePower.getInstance().setWifi(this, SavePower.getInstance().isWifiEnabled2());
        	SavePower.getInstance().setScreenTimeoutIndex(this, SavePower.getInstance().getScreenTimeoutIndex());
        	}
       	// Registration is paired with the unregister call in onPause; the current skin is applied
       	// right afterwards.
       	SkinManager2.getInstance().register(this);
 	   onSkinChanged(false);	
    }   
    
    @Override
    public void onSkinChanged(boolean isInit) {
    	super.onSkinChanged(isInit);
    }
}
