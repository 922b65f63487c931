/*
 * Lists the saved reading schemes, each stored as a subdirectory of SettingScheme that holds a
 * scheme.ini file. onResume calls loadSchemes and then initViews, so the list is re-read and
 * rebound each time the activity returns to the front. loadSchemes fills schemeDirs, schemes and
 * covers as parallel arrays that share an index, parsing each ini file line by line with fixed
 * prefix lengths. For type 1 schemes it also loads a cover image from the assets. Listeners and
 * handlers receive this activity and reach those arrays through package-private fields, and
 * onDestroy recycles the cover bitmaps.
 */
package com.nd.android.pandareader.setting;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SchemeManager extends BaseActivity{

	private final int viewType = 1;
	
	private ListView schemeList = null;
	
	int schemeCount = 0;
	
	/**
	 * schemeDirs, schemes and covers use the same index, and schemeCount is their length.
	 */
	File[] schemeDirs = null;
	
	ReadingSettings[] schemes = null;
	
	Drawable[] covers = null;
	
	private SettingManager settings = null;
	
	/**
	 * Reassigned inside loadSchemes only after a scheme parses in full, so it stays null if no
	 * scheme ever parsed.
	 */
	private SchemeListAdapter schemeAdapter = null;
	
	Handler loadHandler 						= new SchemeManagerHandler(this);
	private AdapterView.OnItemClickListener itemClickListener 	= new SchemeItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new SchemeItemLongClickListener(this);
	
	private View.OnClickListener schemeClickListener = new ApplySchemeClickListener(this);
	private View.OnClickListener otherClickListener	= new DeleteSchemeClickListener(this);
	
	Handler updateHandler = new SchemeManagerHandler2(this);
	
	AlertDialog schemeDialog;
	
	/**
	 * Runs from both onCreate and onResume, so the title and listeners are set again on every
	 * resume. setFeatureInt needs the FEATURE_CUSTOM_TITLE request and setContentView that
	 * onCreate makes first.
	 */
	final void initViews(){
		//设置自定义标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		TextView titlebar = (TextView)this.findViewById(R.id.left_text);
		titlebar.setText(getString(R.string.app_name));
		RelativeLayout customTitle = (RelativeLayout) findViewById(R.id.custom_title);
		((View) customTitle.getParent()).setPadding(0, 0, 0, 0);
		//初始化方案列表
		schemeList.setAdapter(schemeAdapter);
		schemeList.setOnItemClickListener(itemClickListener);
		//初始化配色方案长按监听
		schemeList.setOnItemLongClickListener(itemLongClickListener);
		
		findViewById(R.id.download_more_colorscheme).setOnClickListener(new CheckSchemeClickListener(this));
	    findViewById(R.id.button_back)
	        .setOnClickListener(new FinishClickListener2(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scheme_layout);
		schemeList = (ListView)findViewById(R.id.scheme);
		settings = SettingManager.getInstance();
		initViews();
	}


	/**
	 * Uses the primary storage path when available, otherwise the fallback. A directory that
	 * cannot be listed yields zero schemes. The covers array is rebuilt on every load.
	 */
	final void loadSchemes(){
		//加载所有主题方案
		FileInfo file = BookFileUtils.getFileInfo("/SettingScheme/", 0L);
		String path = "";
		// Reads from the primary storage location when it exists, and from the backup path
		// otherwise.
		if(file.mainExists){
			path = file.mainPath;
		}
		else{
			path = file.backupPath;
		}
		File pathTitle = new File(path);
		// File.listFiles returns null when the path is not a readable directory, which gives zero
		// schemes.
		schemeDirs = pathTitle.listFiles();
		if(schemeDirs != null){
			schemeCount = schemeDirs.length;
		}
		else{
			schemeCount = 0;
		}
		schemes = new ReadingSettings[schemeCount];
		covers = new Drawable[schemeCount];
		File scheme;
		RandomAccessFile input;
		for(int i = 0;i < schemeCount;i++){
			// A fresh object is stored before parsing, so a file that fails partway leaves a
			// partly filled entry instead of null.
			schemes[i] = new ReadingSettings();
			String create = schemeDirs[i].getAbsolutePath();
			String pathSet = create + "/scheme.ini";
			String settingTemp = null;
			input = null;
			try {
				scheme = new File(pathSet);
				input = new RandomAccessFile(scheme,"r");
				// Each value is cut out by dropping a fixed-length prefix (15 characters here), so
				// the key text in the file must keep exactly that length. A missing or shorter
				// line throws, which ends parsing for this scheme only.
				settingTemp = input.readLine().substring(15);
				schemes[i].setType(Integer.parseInt(settingTemp));
				// A type 1 line holds an asset path, later used to load the cover; other types
				// hold a number instead.
				if(schemes[i].getType() == 1){
					settingTemp = input.readLine().substring(20);
					schemes[i].setLocalPath(settingTemp);
				}
				else{
					settingTemp = input.readLine().substring(16);
					schemes[i].setNumber(Integer.parseInt(settingTemp));
				}
				settingTemp = input.readLine().substring(10);
				schemes[i].setOrientation(Integer.parseInt(settingTemp));
				settingTemp = input.readLine().substring(9);
				schemes[i].setFontSize(Integer.parseInt(settingTemp));
				settingTemp = input.readLine().substring(11);
				schemes[i].setLineSpacing(Integer.parseInt(settingTemp));
				settingTemp = input.readLine().substring(9);
				schemes[i].setSortMode(Integer.parseInt(settingTemp));
				settingTemp = input.readLine().substring(9);
				schemes[i].setBrightness(Integer.parseInt(settingTemp));
				// Only the free-text fields (font name, background image, skin name and title) go
				// through SettingSchemeLoader.utf8Line before slicing; numeric lines are sliced
				// raw.
				settingTemp = SettingSchemeLoader.utf8Line(input.readLine()).substring(9);
				// The literal text "null" in the file stands for no value and becomes a Java null.
				if(!settingTemp.equals("null")){
					schemes[i].setFontName(settingTemp);
				}
				else{
					schemes[i].setFontName(null);
				}
				settingTemp = SettingSchemeLoader.utf8Line(input.readLine()).substring(14);
				if(!settingTemp.equals("null")){
					schemes[i].setBackgroundImage(settingTemp);
				}
				else{
					schemes[i].setBackgroundImage(null);
				}
				settingTemp = SettingSchemeLoader.utf8Line(input.readLine()).substring(11);
				if(!settingTemp.equals("null")){
					schemes[i].setSkinName(settingTemp);
				}
				else{
					schemes[i].setSkinName(null);
				}
				settingTemp = input.readLine().substring(11);
				schemes[i].setLastReadTime(Long.parseLong(settingTemp));
			    // The title line is optional: if it is absent the title stays unset, and any error
			    // here is swallowed so the rest of the file is still read.
			    try {
					settingTemp = input.readLine();
					if (settingTemp!=null)
						schemes[i].setTitle(SettingSchemeLoader.utf8Line(settingTemp).substring(14));
					
				}
				catch (Exception e) {
				}
				String xlt="";
				settingTemp = input.readLine();
				// An empty or missing line, or "null" in any case, falls back to
				// ColorPickerView.UNSET_VALUE; whichever string is chosen is then passed to
				// Float.parseFloat.
				if (!TextUtils.isEmpty(settingTemp)&&!"null".equalsIgnoreCase(settingTemp))
				   xlt = settingTemp.substring(7);
				else
				   xlt = ColorPickerView.UNSET_VALUE;
				String ylt = "";
				settingTemp = input.readLine();
				if (!TextUtils.isEmpty(settingTemp)&&!"null".equalsIgnoreCase(settingTemp))
					ylt = settingTemp.substring(7);
				else
					ylt = ColorPickerView.UNSET_VALUE;
				String xrb = "";
				settingTemp = input.readLine();
				if (!TextUtils.isEmpty(settingTemp)&&!"null".equalsIgnoreCase(settingTemp))
				    xrb = settingTemp.substring(13);
				else
					xrb = ColorPickerView.UNSET_VALUE;
				String yrb = "";
				settingTemp = input.readLine();
				if (!TextUtils.isEmpty(settingTemp)&&!"null".equalsIgnoreCase(settingTemp))
				    yrb = settingTemp.substring(13);
				else
					yrb = ColorPickerView.UNSET_VALUE;
				// The first point is built from xlt and ylt, the second from xrb and yrb.
				schemes[i].setPageCorners(new PointF[]{new PointF(Float.parseFloat(xlt), Float.parseFloat(ylt)), new PointF(Float.parseFloat(xrb), Float.parseFloat(yrb))});
				
				String paddingX = "";
				settingTemp = input.readLine();
				if (!TextUtils.isEmpty(settingTemp)&&!"null".equalsIgnoreCase(settingTemp))
				    paddingX = settingTemp.substring(12);
				else
					paddingX = ColorPickerView.UNSET_VALUE;
				String paddingY = "";
				settingTemp = input.readLine();
				if (!TextUtils.isEmpty(settingTemp)&&!"null".equalsIgnoreCase(settingTemp))
				    paddingY = settingTemp.substring(18);
				else
					paddingY = ColorPickerView.UNSET_VALUE;
				schemes[i].setPageOffsets((new float[]{Float.parseFloat(paddingX), Float.parseFloat(paddingY)}));
				// The remaining values are read by SettingSchemeLoader.readSchemeValues from the
				// current position in the same file, so the order of the reads above must match
				// the file layout.
				SettingSchemeLoader.readSchemeValues(schemes[i], input);
				input.close();
				// Rebuilt after each scheme that parses in full; initViews binds whichever adapter
				// exists at that point.
				schemeAdapter = new SchemeListAdapter(this);
			} catch (Exception e) {
				// Any parse failure only closes the file; the scheme keeps whatever fields were
				// set before the error.
				if(input != null){
					try {
						input.close();
					} catch (IOException e1) {
					}
				}
				
			}
			
			
			// Covers are loaded only for type 1 schemes. An asset that
			// is missing or undecodable falls back to default_cover, and other types keep a null
			// cover.
			if(schemes[i].getType() == 1){
				InputStream is = null;
				//预览默认图
				try {
					is = getAssets().open(schemes[i].getLocalPath());
					covers[i] = Drawable.createFromStream(is, schemes[i].getLocalPath());
				} catch (IOException e) {
					covers[i] = null;
				} finally {
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				// Drawable.createFromStream can return null for data it cannot decode, which also
				// falls back to the default cover.
				if(covers[i] == null){
					covers[i] = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_cover));
				}
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		if(covers != null){
			for(int i = 0;i < covers.length;i++){
				try{
					((BitmapDrawable)covers[i]).getBitmap().recycle();
					covers[i] = null;
				}
				catch(Exception e){
					covers[i] = null;
				}
			}
			System.gc();
		}
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
	// Re-reads the scheme directory on each resume so that added or deleted schemes appear, then
	// rebinds the list.
	loadSchemes();
	initViews();
    }
    
    @Override
    public void onSkinChanged(boolean isInit) {
    	super.onSkinChanged(isInit);
    	((RelativeLayout) findViewById(R.id.custom_title)).setBackgroundDrawable(SkinManager.getDrawable("default_top_bar"));
    	findViewById(R.id.scheme_main).setBackgroundColor(SkinManager.getPaletteColor("list_background"));
		if (schemeList!=null)
			schemeList.setBackgroundColor(SkinManager.getPaletteColor("list_background"));
	}
}
