/*
 * Lets the user pick text and background colors while a demo panel previews them. onCreate loads
 * colors, pointer points and positions from the current scheme, or else from saved or default
 * values. It passes them to the ColorPickerView, whose listener leads to applyPickedColor.
 * applyPickedColor updates colors[] and the preview and raises a change flag. onPause writes
 * whatever changed to SettingManager, and finish returns result 1 only when the background
 * changed.
 */
package com.nd.android.pandareader.setting.color;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.common.view.OnColorChangeListener;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.setting.ReadingSettings;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.SettingSchemeLoader;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;

public class ColorPickerActivity extends BaseActivity {

	// Applies a picked color: index 1 is the background, 0 the text.
	static void applyPickedColor(ColorPickerActivity activity, int index, int color) {
		// Index must be 0 or 1, since colors has two slots; the flags decide what onPause saves.
		activity.colors[index] = color;
		if (activity.demoPanel != null) {
			if (index == 1) {
				activity.backgroundChanged = true;
				activity.demoPanel.recycleBackground();
				activity.demoPanel.setBackgroundColor(color);
			} else {
				activity.textColorChanged = true;
				activity.demoPanel.setTextColor(color);
			}
			activity.demoPanel.invalidate();
		}
	}

	@Override
	public void finish() {
		// A text-only change still returns 0; only a background change returns 1.
		setResult((backgroundChanged) ? 1 : 0);
		super.finish();
	}

	ColorPickerView colorPicker;

	TextDemoPanel demoPanel;

	int[] colors = new int[2];

	PointF[] points = new PointF[]
			{ new PointF(-99999, -99999), new PointF(-99999, -99999) };
	
	float[] positions = new float[] { 0,0};

	/**
	 * Handler and listeners are created with the activity and hold it, so they exist before
	 * onCreate wires them.
	 */
	private Handler handler = new PickerRefreshHandler(this);
	
	private OnColorChangeListener colorListener = new ColorPointChangeListener(this);
	
	private View.OnClickListener demoClickListener = new DemoClickListener(this);
	
	boolean textColorChanged;
	boolean backgroundChanged;
	
	private ReadingSettings colorSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_color_picker);
		
		View mianLayout = findViewById(R.id.main);
		
		mianLayout.setBackgroundColor(settingContent.getBackgroundColor());
		mianLayout.requestLayout();
		
		textColorChanged = false;
		backgroundChanged = false;

		// Mode defaults to 0 when the extra is absent. It sets the pointer count, and mode 1
		// selects the background title.
		mode = getIntent().getIntExtra("mode_setting", 0);
		String schemeName = SettingManager.getInstance().getSchemeName();
		// An invalid stored name is replaced by the default scheme name before loading.
		schemeName = !AppUtils.isValidSchemeName(schemeName)?
				AppUtils.getDefaultSchemeName() : schemeName;
		colorSetting = SettingSchemeLoader.loadSchemeByName(schemeName);
		if(colorSetting != null) {
			
			// colors[0] (text) takes getOrientation and colors[1] (background) takes getNumber,
			// and points and positions are replaced whole.
			colors[0] = colorSetting.getOrientation();
			colors[1] = colorSetting.getNumber();
			points = colorSetting.getPageCorners();
			positions = colorSetting.getPageOffsets();
		} else {
			// Without a loaded scheme, saved values are used if any exist, otherwise the defaults.
			if(!SettingManager.getInstance().hasSavedColors()) {
				
				colors = SettingManager.getDefaultColors();
				points = SettingManager.getDefaultPoints();	
				positions = SettingManager.getDefaultPositions();

			} else {
				colors = SettingManager.getSavedColors();
				points = SettingManager.getSavedPoints();	
				positions = SettingManager.getSavedPositions();
			}

		}
		
		 demoPanel = (TextDemoPanel) findViewById(R.id.text_draw);
		 demoPanel.loadSettings();
		 demoPanel.enableLayout();
		 demoPanel.setLines(getResources().getString(
		 R.string.demo_paragraph_1),
		 getResources().getString(
		 R.string.demo_paragraph_2));
		 demoPanel.setOnClickListener(demoClickListener);
		
		colorPicker = (ColorPickerView) findViewById(R.id.color_picker);
		
		colorPicker.setPointerCount(mode);
		colorPicker.setTitle( (mode == 1) ? R.string.title_color_picker : 
			R.string.title_text_color_picker);
		
		colorPicker.loadTextBitmaps();
		colorPicker.loadGroundBitmaps();
		// Runs after all three arrays are settled and the bitmaps are loaded, so the picker starts
		// from the chosen values.
		colorPicker.restoreState(colors, positions, points);
		colorPicker.setListener(colorListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish so the result code is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private int mode;

	@Override
	protected void onPause() {
		super.onPause();

		// Nothing is written unless a color actually changed; pointer points and positions are
		// saved along with it.
		if(textColorChanged || backgroundChanged) {
			SettingManager settings = SettingManager.getInstance();

			settings.setPoints(points);
			settings.setPositions(positions);

			if(backgroundChanged) {
				settings.setBackgroundColor(colors[1]);
			}
			if(textColorChanged) {
				settings.setTextColor(colors[0], -1);
			}
			
			// With a scheme loaded, mode 1 also switches to color mode 2 and records the scheme
			// path. The file named by getRemark is then deleted, and any error is only logged.
			if (colorSetting != null) {
				String path = colorSetting.getPath();
				if(mode == 1) {
					settings.setBackgroundMode(2);
					settingContent.setColorScheme(path);
				}
				try {
					FileDeleter.delete(colorSetting.getRemark());
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			
			settingContent.setSettingChanged(true);
			settingContent.setRefreshMode(2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSkinChanged(boolean isChanged) {
		super.onSkinChanged(isChanged);
		
		Drawable bgDrawable = null;
		// Any failure is logged and leaves bgDrawable null, so the preview falls back to
		// colors[1].
		try {
			bgDrawable = settingContent.getBackgroundDrawable(this);

		} catch (Throwable e) {
			Logger.error(e);
		}
		
		if (demoPanel != null) {
			demoPanel.enableLayout();
			if (bgDrawable != null) {
				demoPanel.setBackgroundDrawable(bgDrawable);
			} else {
				demoPanel.setBackgroundColor(colors[1]);
			}
			demoPanel.invalidate();
		}
		
	}
}
