/*
 * Builds the "other settings" screen from SettingManager values and routes its clicks to listener
 * objects that receive the activity. onCreate binds the views and listeners and inflates the
 * page-turning panel once; that panel is reused by dialog 9. Managed dialogs are built by id in
 * onCreateDialog: 5 is orientation, 6 eye strain, 7 spacing, 8 shelf sort and 9 page turning.
 * onPrepareDialog runs before each show to refresh them. onResume re-reads the settings and
 * refreshes the summary texts and toggle states, so changes made in dialogs or in the save-power
 * screen show up on return.
 */
package com.nd.android.pandareader.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.AccountManager;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.widget.dialog.AppDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.setting.power.SavePowerActivity;
import com.nd.android.pandareader_rmjdmm.R;

/***
 * 其他设置
 *
 */
public class SettingOther extends BaseActivity {
	/***
	 * 屏幕方向
	 */
	static String[] orientationOptions;

	/*** 屏幕方向显示控件 */
	TextView orientationText;

	/*** 书架排序方式 */
	TextView shelfSortText;

	/*** 护眼模式显示控件 */
	TextView eyeStrainText;

	/*** 版式设计选项控件 */
	TextView spaceText;

	/*** 下载动画 */
	Button animationCheckBox;
	
	/*** 声音控制 */
	Button soundCheckBox;
	
	/*** 去掉屏幕禁用 */
	Button screenControlCheckBox;

	/*** 翻页选项 */
	View pageSettingView;
	/**
	 * Created on the first showResetDialog call and reused afterwards, so the reset dialog and its
	 * listeners are built only once.
	 */
	AppDialog dialog = null;
	
	/*** 设置对象 */
	SettingManager settings;

	/***
	 * 示例文本控件
	 */
	private TextDemoPanel demoPanel = null;

	/*** 默认选项点击 */
	private View.OnClickListener backDefaultClickListener = new BackDefaultClickListener(this);

	/*** 选项点击事件 */
	private View.OnClickListener panelClickListener = new SettingItemClickListener(this);

	/*** 翻页选项 */
	private View.OnClickListener pageSettingClickListener = new TurnPageOptionClickListener(this);

	/*** 选项点击事件 */
	private View.OnClickListener checkBoxClickListener = new CheckboxToggleListener(this);
	private TextView savePowerStatusText;
	private Button savePowerButton;
	private Resources resources;

	/*** 恢复默认设置对话框 */
	static void showResetDialog(SettingOther activity) {
		if (activity.dialog == null) {
			activity.dialog = new DialogBuilder(activity)
					.setTitle(activity.getString(R.string.back_default_setting_label))
					.setPositiveButton(activity.getString(R.string.common_button_confirm),
							new ResetConfirmListener(activity))
					.setNegativeButton(activity.getString(R.string.common_button_cancel),
							new NoopClickListener(activity)).create();
		}
		activity.dialog.show();
	}

	/*** 打开省电设置 */
	static void openSavePower(SettingOther activity) {
		activity.startActivity(new Intent(activity, SavePowerActivity.class));
	}

	/*** 保留当前属性 */
	static void markKeepProperties(SettingOther activity) {
		// Only sets the inherited keepProperties flag to true; nothing here resets it.
		activity.keepProperties = true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_layout);
		pageSettingView = View.inflate(this, R.layout.layout_page_setting, null);
		resources = getResources();
		// This static array is reloaded on each onCreate and indexed in onResume to label the
		// current orientation.
		orientationOptions = resources.getStringArray(R.array.orientation_option);

		settings = SettingManager.getInstance();

		// 默认选项
		findViewById(R.id.back_default_setting).setOnClickListener(
				backDefaultClickListener);

		// 示例文本
		demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
		if (demoPanel != null)
			demoPanel.setPadding(5, 20, 5, 0);
		
		savePowerStatusText = (TextView) findViewById(R.id.save_power_set_show);

		shelfSortText = (TextView) findViewById(R.id.text_shelf_sort);
		orientationText = (TextView) findViewById(R.id.text_orientation);
		eyeStrainText = (TextView) findViewById(R.id.text_eye_strain);
		
		findViewById(R.id.panel_screen_orientation).setOnClickListener(
				panelClickListener);
		findViewById(R.id.button_screen_orientation).setOnClickListener(
				panelClickListener);
		findViewById(R.id.button_eye_strain).setOnClickListener(
				panelClickListener);
		findViewById(R.id.panel_eye_strain).setOnClickListener(
				panelClickListener);

		findViewById(R.id.typeset_setting_layout).setOnClickListener(
				panelClickListener);

		findViewById(R.id.layout_clear_cache).setOnClickListener(
				panelClickListener);
		findViewById(R.id.btn_clear_cache).setOnClickListener(
				panelClickListener);

		findViewById(R.id.shelf_sort_setting_layout).setOnClickListener(
				panelClickListener);
		
		findViewById(R.id.panel_page_setting).setOnClickListener(
				panelClickListener);
		
		// The save-power row uses its own listener, while the other rows share panelClickListener.
		findViewById(R.id.layout_savepower).setOnClickListener(new SettingButtonClickListener(this));

		// 动画
		animationCheckBox = (Button) findViewById(R.id.checkbox_download_animation);
		// Each toggle and its surrounding panel share one listener, so tapping either the button
		// or the row goes to the same handler.
		animationCheckBox.setOnClickListener(checkBoxClickListener);
		findViewById(R.id.panel_download_animation).setOnClickListener(
				checkBoxClickListener);
		
		// 声音开关
		soundCheckBox = (Button) findViewById(R.id.checkbox_download_sound);
		soundCheckBox.setOnClickListener(checkBoxClickListener);
		findViewById(R.id.panel_download_sound).setOnClickListener(
				checkBoxClickListener);
		
		// 屏幕防锁
		screenControlCheckBox = (Button) findViewById(R.id.checkbox_screen_control);
		screenControlCheckBox.setOnClickListener(checkBoxClickListener);
		findViewById(R.id.panel_screen_control).setOnClickListener(
				checkBoxClickListener);


		shelfSortText.getViewTreeObserver().addOnGlobalLayoutListener(new TextSizeLayoutListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AppDialog result = null;
		int itemsId, selected;
		switch (id) {
		case 5: {
			// 屏幕方向
			selected = (SettingManager.getInstance().getScreenOrientation() + 1) % 3;

			result = new DialogBuilder(this)
					.setTitle(R.string.screen_orientation)
					.setSingleChoiceItems(R.array.orientation_option, selected,
							new ScreenOrientationClickListener(this))
					.setNegativeButton(R.string.common_button_cancel,
							new CancelDialogListener(this)).create();
		}
			break;
		case 6:
			// Test mode switches to a different array of eye-strain options. onResume makes the
			// same choice so that the summary label and the dialog items come from the same array.
			if (AccountManager.getInstance().isTestMode()) {
				itemsId = R.array.options_cumulate_time_test;
			} else {
				itemsId = R.array.options_cumulate_time;
			}
			result = new DialogBuilder(this)
					.setTitle(R.string.setting_eye_strain)
					.setSingleChoiceItems(itemsId, SettingManager.getInstance().getEyeStrainOption(),
							new ChoiceItemClickListener(this, itemsId))
					.setNegativeButton(R.string.common_button_cancel,
							new CancelDialogListener(this)).create();
			break;
		case 7:
			result = new DialogBuilder(this)
					.setTitle(R.string.setting_space)
					.setSingleChoiceItems(R.array.options_space_setting,
							SettingManager.getInstance().getSpaceOption(), new SpaceOptionClickListener(this))
					.setNegativeButton(R.string.common_button_cancel,
							new CancelTypesetListener(this)).create();
			break;


		case 8: {
			SettingManager manager = SettingManager.getInstance();
			// The current mode and order are captured into the listener when the dialog is first
			// built. Managed dialogs are created once per id, so FileBrowser.prepareSortDialog in
			// onPrepareDialog is what runs before each later show.
			int sortOrder = manager.getSortOrder();
			int sortMode = manager.getSortMode();

			result = FileBrowser.createSortDialog(this,
					new SortChangeListener(this, sortMode, sortOrder));
		}
			break;
		case 9: {
			// 翻页选项
			AppDialog pageDialog = new DialogBuilder(this)
					.setTitle(R.string.page_setting)
					.setPositiveButton(R.string.common_button_confirm,
							new TurnPageConfirmListener(this))
					.setNegativeButton(R.string.common_button_cancel,
							new CancelPageListener(this)).create();
			// The custom view is the single panel inflated in onCreate, so its selection state
			// persists between shows and is reset in onPrepareDialog.
			pageDialog.setCustomView(pageSettingView);

			result = pageDialog;
		}
			break;
		default:
			break;
		}

		return result;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 8:
			AppDialog sortDialog = (AppDialog) dialog;
			FileBrowser.prepareSortDialog(sortDialog);

			break;
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
			// Ids 1, 2, 5, 6 and 7 get dismiss and cancel listeners that are told which id they
			// belong to.
			dialog.setOnDismissListener(new DismissDialogListener(this, id));
			dialog.setOnCancelListener(new CancelDialogListener2(this, id));
			break;
		// Listeners are re-attached and button states rebuilt on every show, so the panel reflects
		// the current settings rather than what was last tapped.
		case 9:
			// 翻页选项

			pageSettingView.findViewById(R.id.panel_up_down).setOnClickListener(
					pageSettingClickListener);
			pageSettingView.findViewById(R.id.panel_left_right)
					.setOnClickListener(pageSettingClickListener);

			pageSettingView.findViewById(R.id.panel_efect).setOnClickListener(
					pageSettingClickListener);
			pageSettingView.findViewById(R.id.panel_save_one_line)
					.setOnClickListener(pageSettingClickListener);

			pageSettingView.findViewById(R.id.rdo_1).setOnClickListener(
					pageSettingClickListener);
			pageSettingView.findViewById(R.id.rdo_2).setOnClickListener(
					pageSettingClickListener);
			pageSettingView.findViewById(R.id.turn_page_efect)
					.setOnClickListener(pageSettingClickListener);
			pageSettingView.findViewById(R.id.checkBox_save_one_line)
					.setOnClickListener(pageSettingClickListener);

			((Button)pageSettingView.findViewById(R.id.rdo_1)).setSelected(false);
			((Button)pageSettingView.findViewById(R.id.rdo_2)).setSelected(false);

			// Both radio buttons are cleared first so that exactly one ends selected: mode 0
			// selects rdo_1, and any other mode selects rdo_2.
			if (settings.getTurnPageMode() == 0) {
				((Button)pageSettingView.findViewById(R.id.rdo_1)).setSelected(true);
			} else {
				((Button)pageSettingView.findViewById(R.id.rdo_2)).setSelected(true);
			}

			((Button)pageSettingView.findViewById(R.id.turn_page_efect)).setSelected(settings.isTurnPageEffect());
			((Button)pageSettingView.findViewById(R.id.checkBox_save_one_line)).setSelected(settings.isSaveOneLine());
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[]{
				getString(R.string.old_home_page_mode),
				getString( R.string.new_homepage_mode)});
		mArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The save-power button is looked up and given its listener on every resume, not just once
		// in onCreate.
		savePowerButton = (Button)findViewById(R.id.save_power_button);
		savePowerButton.setOnClickListener(new SettingPanelClickListener(this));

		if (orientationText != null) {
			// Uses the same +1 mod 3 mapping as dialog 5, so the label matches the item that the
			// dialog preselects.
			orientationText.setText(orientationOptions[(settingContent.getScreenOrientation() + 1) % 3]);
		}

		if (shelfSortText != null) {
			shelfSortText.setText(getResources().getStringArray(
					R.array.list_sort)[settingContent.getSortMode()]);
		}

		if (eyeStrainText != null) {
			int opts;
			if (AccountManager.getInstance().isTestMode()) {
				opts = R.array.options_cumulate_time_test;
			} else {
				opts = R.array.options_cumulate_time;
			}
			String[] array = getResources().getStringArray(opts);
			eyeStrainText.setText(array[settingContent.getEyeStrainOption()]);
		}

		if (spaceText != null) {
			String[] opts = getResources().getStringArray(
					R.array.options_space_setting);
			spaceText.setText(opts[settingContent.getSpaceOption()]);
		}
		// The power setting is reloaded before its mode is read, because this screen resumes after
		// SavePowerActivity returns.
		settings.reloadPowerSetting();
		// Only mode 1 shows "open"; every other value shows "close".
		if (settings.getSavePowerMode() == 1){
			savePowerStatusText.setText(getString(R.string.open));
		} else {
			savePowerStatusText.setText(getString(R.string.close));
		}
		
		animationCheckBox.setSelected(settings.isDownloadAnimationEnabled());
		soundCheckBox.setSelected(settings.isDownloadSoundEnabled());
		screenControlCheckBox.setSelected(settings.isScreenControlEnabled());

		// Turn-page mode 0 is labelled up/down, and any other value left/right, matching how
		// dialog 9 picks its radio button.
		if (settings.getTurnPageMode() == 0) {
			((TextView) findViewById(R.id.page_setting))
					.setText(R.string.turn_page_ud);
		} else {
			((TextView) findViewById(R.id.page_setting))
					.setText(R.string.turn_page_lr);
		}

		// Both clear-cache views are made clickable again on each resume.
		findViewById(R.id.layout_clear_cache).setClickable(true);
		findViewById(R.id.btn_clear_cache).setClickable(true);

	}

	@Override
	public void onSkinChanged(boolean force) {
		super.onSkinChanged(force);
	}
}
