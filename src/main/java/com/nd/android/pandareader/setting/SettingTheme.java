package com.nd.android.pandareader.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader.setting.background.BackgroundManager;
import com.nd.android.pandareader.setting.color.ColorSchemeManager;
import com.nd.android.pandareader.setting.util.SchemeRepository;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Theme tab of the settings hub. The origin page shows the day and night schemes, the skin, the
 * night toggle and the change mode; choosing the day or night row slides in the scheme list of
 * that mode (the installed schemes plus a "custom" row), with a preview of the current scheme.
 */
public class SettingTheme extends BaseActivity {

	SettingManager settings;

	/** Installed schemes, the last result of loadSchemes. */
	ReadingSettings[] schemes;
	ReadingSettings[] daySchemes;
	ReadingSettings[] nightSchemes;
	Drawable[] dayThumbs;
	Drawable[] nightThumbs;

	/** Rows of the scheme list: the schemes of the shown mode plus the custom row. */
	int isColor = 0;

	/** Mode picked on the origin page; isDayMode is the mode whose list is shown. */
	boolean dayMode = true;
	boolean isDayMode = true;

	/** True while the skin shown is being set by the screen itself rather than by the user. */
	boolean skinSelectionLocked = false;

	String[] changeModeNames;

	TextView dayNameText;
	TextView nightNameText;
	TextView skinNameText;
	TextView changeModeText;
	View nightModeButton;
	View changeModeButton;
	View changeModeLayout;

	ListView schemeListView;
	SettingThemeAdapter schemeAdapter;
	private TextDemoPanel previewPanel;

	Handler handler = new ThemeHandler(this);
	Handler schemeHandler = new SettingThemeHandler(this);
	Handler downloadHandler = new SettingThemeDownloadHandler(this);

	AdapterView.OnItemClickListener itemClickListener = new SettingThemeItemClickListener(this);
	AdapterView.OnItemLongClickListener itemLongClickListener = new ColorPickerLongClickListener(this);
	View.OnClickListener thumbClickListener = new ItemClickListener(this);
	View.OnLongClickListener thumbLongClickListener = new ItemLongClickListener(this);

	private View.OnClickListener modeClickListener = new ModeClickListener(this);
	private View.OnClickListener nightToggleListener = new NightModeToggleListener(this);
	private View.OnClickListener backClickListener = new ThemeApplyClickListener(this);

	/** The custom row follows the schemes of the shown mode. */
	static boolean isCustomPosition(SettingTheme theme, int position) {
		ReadingSettings[] list = theme.isDayMode ? theme.daySchemes : theme.nightSchemes;
		return position >= (list == null ? 0 : list.length);
	}

	/** Applies scheme i of the shown mode; its name becomes the current day or night scheme. */
	static void selectScheme(SettingTheme theme, int position) {
		ReadingSettings[] list = theme.isDayMode ? theme.daySchemes : theme.nightSchemes;
		if (list != null && position < list.length && list[position] != null) {
			ReadingSettings.saveCurrent(list[position]);
			theme.settings.setSettingChanged(true);
		}
	}

	/**
	 * Stores the settings just applied as the custom scheme, so the custom row shows and reloads
	 * them.
	 */
	static void selectCustomScheme(SettingTheme theme, String name) {
		ReadingSettings custom = ReadingSettings.loadCurrent();
		custom.setPath(name);
		custom.setLastReadTime(System.currentTimeMillis());
		SettingSchemeLoader.saveScheme(new File(BookFileUtils.resolvePath("/SettingScheme/" + name)), custom);
		theme.settings.setSettingChanged(true);
	}

	final void prepareSchemes() {
		Setting.prepareSchemes();
	}

	/**
	 * Reads every scheme folder except the custom one; both modes choose from the same schemes.
	 * Image schemes get their thumbnail.
	 */
	final ReadingSettings[] loadSchemes() {
		File root = new File(BookFileUtils.resolvePath("/SettingScheme/"));
		String[] names = root.list(new ThemeFilenameFilter(this));
		ArrayList<ReadingSettings> list = new ArrayList<ReadingSettings>();
		if (names != null) {
			Arrays.sort(names);
			String custom = AppUtils.getCustomSchemeName();
			for (String name : names) {
				File dir = new File(root, name);
				if (name.equals(custom) || !new File(dir, "scheme.ini").exists()) {
					continue;
				}
				list.add(SettingSchemeLoader.loadScheme(dir));
			}
		}
		ReadingSettings[] loaded = list.toArray(new ReadingSettings[list.size()]);
		Drawable[] thumbs = new Drawable[loaded.length];
		for (int i = 0; i < loaded.length; i++) {
			if (loaded[i].getType() == 1) {
				thumbs[i] = loadThumb(loaded[i].getLocalPath());
			}
		}
		daySchemes = loaded;
		nightSchemes = loaded;
		dayThumbs = thumbs;
		nightThumbs = thumbs;
		return loaded;
	}

	/** The thumbnail beside an asset image, or the image file itself. */
	private Drawable loadThumb(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		InputStream in = null;
		try {
			String thumb = path.endsWith("image.jpg") ? path.substring(0, path.length() - 9) + "thumb.jpg" : path;
			if (new File(path).isAbsolute()) {
				return Drawable.createFromPath(path);
			}
			in = getAssets().open(thumb);
			return Drawable.createFromStream(in, thumb);
		} catch (Exception e) {
			Logger.warn(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Only the custom row may take a picked background colour. */
	final boolean isColorEditable(int position) {
		return isCustomPosition(this, position);
	}

	/**
	 * true slides the scheme list of the picked mode over the origin page; false slides it away
	 * again.
	 */
	final void applyMode(boolean open) {
		if (open) {
			isDayMode = dayMode;
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
			animation.setAnimationListener(new OriginLayoutAnimationListener(this));
			findViewById(R.id.theme_setting_origin_layout).startAnimation(animation);
		} else {
			findViewById(R.id.theme_setting_origin_layout).setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
			animation.setAnimationListener(new NewLayoutAnimationListener(this));
			findViewById(R.id.theme_setting_new_layout).startAnimation(animation);
		}
	}

	final void setControlsEnabled(boolean enabled) {
		findViewById(R.id.layout_daymode).setEnabled(enabled);
		findViewById(R.id.layout_nightmode).setEnabled(enabled);
		findViewById(R.id.button_daymode).setEnabled(enabled);
		findViewById(R.id.button_nightmode).setEnabled(enabled);
		findViewById(R.id.layout_skin).setEnabled(enabled);
		findViewById(R.id.button_skin_choose).setEnabled(enabled);
		nightModeButton.setEnabled(enabled);
		findViewById(R.id.button_theme_back).setEnabled(enabled);
		schemeListView.setEnabled(enabled);
	}

	/** Names of the day and night schemes, the skin, the night toggle and the change mode. */
	final void refreshOriginLayout() {
		dayNameText.setText(AppUtils.getSchemeDisplayName(settings.getDaySchemeName()));
		nightNameText.setText(AppUtils.getSchemeDisplayName(settings.getNightSchemeName()));
		String skinName = SkinManager.getCurrentSkinName();
		if (!TextUtils.isEmpty(skinName)) {
			skinNameText.setText(skinName);
		}
		int changeMode = settings.getChangeMode();
		if (changeMode >= 0 && changeMode < changeModeNames.length) {
			changeModeText.setText(changeModeNames[changeMode]);
		}
		boolean night = settings.isNightModeEnabled();
		nightModeButton.setSelected(night);
		changeModeButton.setEnabled(night);
		changeModeLayout.setEnabled(night);
		int color = night ? Color.BLACK : Color.GRAY;
		((TextView) findViewById(R.id.TextView04)).setTextColor(color);
		((TextView) findViewById(R.id.skin_changemode_label)).setTextColor(color);
	}

	/** Shows the list of the mode picked, after the slide-in. */
	final void refreshNewLayout() {
		((TextView) findViewById(R.id.text_theme_list_title)).setText(isDayMode ? R.string.theme_day_schemes
				: R.string.theme_night_schemes);
		if (schemeAdapter == null) {
			schemeAdapter = new SettingThemeAdapter(this);
			schemeListView.setAdapter(schemeAdapter);
		}
		refreshSchemeViews();
	}

	final void refreshSchemeList() {
		ReadingSettings[] list = isDayMode ? daySchemes : nightSchemes;
		isColor = (list == null ? 0 : list.length) + 1;
		if (schemeAdapter != null) {
			schemeAdapter.notifyDataSetChanged();
		}
	}

	final void refreshSchemeViews() {
		refreshSchemeList();
		refreshPreview();
	}

	final void refreshPreview() {
		previewPanel.loadSettings();
		previewPanel.invalidate();
	}

	final void onSkinSelected() {
		skinSelectionLocked = false;
		refreshOriginLayout();
		onSkinChanged(false);
	}

	/** Drops a skin pick made while locked and shows the stored skin again. */
	final void restoreSkinSelection() {
		skinSelectionLocked = false;
		String skinName = SkinManager.getCurrentSkinName();
		if (skinNameText != null && !TextUtils.isEmpty(skinName)) {
			skinNameText.setText(skinName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_theme_layout);
		settings = SettingManager.getInstance();
		changeModeNames = getResources().getStringArray(R.array.theme_change_modes);

		dayNameText = (TextView) findViewById(R.id.text_day_scheme);
		nightNameText = (TextView) findViewById(R.id.text_night_scheme);
		skinNameText = (TextView) findViewById(R.id.text_skin_name);
		changeModeText = (TextView) findViewById(R.id.text_change_mode);
		nightModeButton = findViewById(R.id.button_night_toggle);
		changeModeButton = findViewById(R.id.button_skin_changemode);
		changeModeLayout = findViewById(R.id.layout_switch_type);
		schemeListView = (ListView) findViewById(R.id.list_theme_scheme);
		previewPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
		previewPanel.setPadding(5, 20, 5, 0);

		findViewById(R.id.layout_daymode).setOnClickListener(modeClickListener);
		findViewById(R.id.button_daymode).setOnClickListener(modeClickListener);
		findViewById(R.id.layout_nightmode).setOnClickListener(modeClickListener);
		findViewById(R.id.button_nightmode).setOnClickListener(modeClickListener);
		findViewById(R.id.layout_skin).setOnClickListener(modeClickListener);
		findViewById(R.id.button_skin_choose).setOnClickListener(modeClickListener);
		changeModeLayout.setOnClickListener(modeClickListener);
		changeModeButton.setOnClickListener(modeClickListener);
		nightModeButton.setOnClickListener(nightToggleListener);
		findViewById(R.id.button_theme_back).setOnClickListener(backClickListener);
		findViewById(R.id.download_more_colorscheme).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWaiting(0);
				new Thread() {
					@Override
					public void run() {
						downloadHandler.sendEmptyMessage(
								SchemeRepository.getInstance(SettingTheme.this).fetchSchemes() != null ? 0 : -1);
					}
				}.start();
			}
		});

		// The other scheme screens: the installed schemes to apply or delete, the backgrounds, and
		// the bundled schemes.
		findViewById(R.id.button_manage_schemes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingTheme.this, SchemeManager.class));
			}
		});
		findViewById(R.id.button_backgrounds).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingTheme.this, BackgroundManager.class));
			}
		});
		findViewById(R.id.button_scheme_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingTheme.this, ColorSchemeManager.class));
			}
		});

		schemeListView.setOnItemClickListener(itemClickListener);
		schemeListView.setOnItemLongClickListener(itemLongClickListener);
		findViewById(R.id.theme_setting_new_layout).setVisibility(View.INVISIBLE);
		// Installs the defaults when none exist and reads the schemes off the UI thread;
		// ThemeHandler then refreshes both pages.
		new Thread(new ApplyThemeRunnable(this)).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The schemes are read again, for ones installed or changed on other screens meanwhile.
		if (schemes != null) {
			schemeHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		schemeHandler.sendEmptyMessage(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: {
			String[] skins = (String[]) SkinManager.getSkinNames().toArray(new String[0]);
			return new DialogBuilder(this).setTitle(R.string.theme_skin)
					.setSingleChoiceItems(skins, SkinManager.getCurrentSkinIndex(), new SkinChoiceClickListener(this))
					.setNegativeButton(R.string.common_button_cancel, new CancelClickListener(this)).create();
		}
		case 1:
			return new DialogBuilder(this).setTitle(R.string.theme_change_mode)
					.setSingleChoiceItems(changeModeNames, settings.getChangeMode(), new ModeChoiceClickListener(this))
					.setNegativeButton(R.string.common_button_cancel, new DismissClickListener(this)).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 0 || id == 1) {
			// Rebuilt on the next show, so the checked item follows the stored value.
			dialog.setOnDismissListener(new DismissDialogListener(this, id));
			dialog.setOnCancelListener(new CancelDialogListener2(this, id));
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	/** Back on the scheme list returns to the origin page; otherwise the hub handles it. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.theme_setting_new_layout).getVisibility() == View.VISIBLE) {
				applyMode(false);
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSkinChanged(boolean isNight) {
		super.onSkinChanged(isNight);
	}
}
