package com.nd.android.pandareader.bookread.text;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.autoread.AutoReadController;
import com.nd.android.pandareader.bookread.BookReadCache;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.text.textpanel.TextLayoutCache;
import com.nd.android.pandareader.common.BrightnessController;
import com.nd.android.pandareader.common.PageTurnController;
import com.nd.android.pandareader.common.SettingChangeFlag;
import com.nd.android.pandareader.common.view.SeekBarHelper;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.skin.SkinManager2;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.BitmapManager;
import com.nd.android.pandareaderlib.util.Logger;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

/*
 * 文本(Txt)类的查看器/阅读器
 */
public class TextViewerActivity extends ViewerActivity {
	public static boolean autoScrollEnabled = true;
	public static Bundle savedState = null;
	TextDraw textDraw = null;
	StatePanelView statePanel = null;
	int scrollOffset = 0;
	long scrollPosition = 0L;
	volatile boolean autoScroll = false;
	SeekBar progressBar = null;
	EditText jumpInput = null;
	TextView jumpHint = null;
	static FavoriteItem currentNote;
	DialogBuilder jumpDialog = null;
	View brightnessView = null;
	View bottomMenu = null;
	View bookmarkToolbar = null;
	PopupWindow catalogPopup;
	View chapterPanel = null;
	Button searchButton = null;
	EditText focusInput = null;

	float progressPercent = 0.0f;
	private Animation showAnimation = null;
	private Animation hideAnimation = null;
	ProgressController chapterLoader;

	boolean firstTouch = true;
	private boolean trackballUsed = false;
	private Bundle pendingBundle = null;
	SettingManager settings;
	Resources resources;
	boolean isOrientationLocked = false;
	private long bitmapOpCount = 0;

	private boolean isDrawing = false;
	PageTurnController autoScroller;
	boolean listenScreen = false;
	AutoReadController autoReader = null;
	CustomDrawer drawer;
	PopupWindow settingPopup;
	BrightnessController bottomPanel;
	
	public boolean autoScrolling;

	private SeekBar.OnSeekBarChangeListener seekBarListener = new JumpSeekBarChangeListener(this);

	private android.view.View.OnClickListener searchClickListener = new SearchStartClickListener(this);

	private android.view.View.OnClickListener backClickListener = new BackClickListener(this);
	
	private android.view.View.OnClickListener favoriteClickListener = new MenuItemClickListener(this);
	Handler autoPageHandler = new AutoPageHandler(this);
	
	@Override
	protected void onResume() {
		super.onResume();
		viewerHandler.sendEmptyMessage(9999);
		bindChapterService();
		if(autoReader!=null){
			autoReader.resume();
		}
		applyFullScreen();
		if(this.bottomMenu.getVisibility() == 0){
			hideReadPanel(false);
		}
		if(brightnessView != null && brightnessView.getVisibility()==0){
			hidePagingSetting();
		}		
		AppConstants.registerActivity(this);
		if(textDraw!=null && textDraw.isListening()){
			cancelNotification();
			showListeningNotification();
		}
		// Orientation is left alone while listenScreen is set.
		if(!listenScreen)
		{
			if(settings.getScreenOrientation() == 2)
			{
				int i = getResources().getConfiguration().orientation;
				// the current orientation differs from the one last set: stop here after switching
				if(i == 1 && screen_set == 1 || i == 2&& screen_set == 0){
					screen_set = 2;
					setScreen(2);
					// Returning here skips the reload, panel setup and reset handling for this
					// pass.
					return;
				}
				screen_set = 2;
				setScreen(2);
			}
			else if(screen_set != settings.getScreenOrientation() ){
				// The setting differs from what was last applied, so apply it and skip the rest of
				// this resume.
				setScreen(settings.getScreenOrientation());
				return;
			}
		}
		// The reload branches run only after firstTouch has been cleared.
		if(!firstTouch){
			if(this.settings.isSettingChanged()){
					
			   try{
				Logger.info("settingchange:open");
				SettingChangeFlag.set(true);
				
				View basicview = (View)findViewById(R.id.textbrowseview);
				((RelativeLayout)basicview).removeView(textDraw);
				addTextDraw((RelativeLayout)basicview);
			  
				// The layout cache is cleared before loadAt so pages are laid out with the changed
				// settings.
				TextLayoutCache.clear();
				textDraw.loadAt(scrollPosition, scrollOffset, actualOffset);
				textDraw.startDraw();
			  
			   }
				catch(FileNotFoundException filenotfoundexception){
					Logger.error(filenotfoundexception);
				}	catch(UnsupportedEncodingException unsupportedencodingexception)
					{
						Logger.error(unsupportedencodingexception);
					}
			  
				// The reset below runs even if loading threw, so a failed reload is not retried on
				// the next resume.
				if(statePanel!=null){
						statePanel.initPaint();
					}
				System.gc();
				settings.setSettingChanged(false);
				textDraw.invalidate();
			}
			else if(textDraw==null){
					viewerHandler.sendEmptyMessage(1);
				}else if(bitmapOpCount!=0L && bitmapOpCount!=BitmapManager.getInstance().getOperationCount() ){
				  Logger.info((new StringBuilder("onResume() reInit because bitmaps changed , mBitmapOperationCount :")).append(bitmapOpCount).toString());
				  bitmapOpCount = BitmapManager.getInstance().getOperationCount();
				  // While a draw is in progress, only the flag is cleared and the rebuild is
				  // skipped.
				  if(isDrawing){
					  isDrawing = false;
				  }
				  else{
					try{
						textDraw.recycleBitmaps();
						textDraw.rebuildPages();
						refreshPages();
					}catch(Exception ex){
						Logger.error(ex);
				  	
					}
				  }
				}else if(textDraw!=null)
				{
					textDraw.resume();
					textDraw.rebuildPages();
					refreshPages();
				}
		}
		
		// 进度条区域
		this.progressBar = (SeekBar) findViewById(R.id.seek);
		findViewById(R.id.panel_jump).setVisibility(0);
		
			
		brightnessView = findViewById(R.id.jump_panel);
		brightnessView.setOnTouchListener(new ConsumeTouchListener(this));
		jumpHint = ((TextView) findViewById(R.id.tv_percent));
		jumpHint.setText(new StringBuilder(String.valueOf(progressPercent)).append("%").toString());
		jumpHint.setOnClickListener(new JumpPercentClickListener(this));
		// The seek bar counts tenths of a percent, so 37.5% becomes 375.
		progressBar.setProgress(Math.round(progressPercent * 10.0f));
		progressBar.setOnSeekBarChangeListener(this.seekBarListener);
		SeekBarHelper.setup(progressBar);
		
		chapterPanel = findViewById(R.id.search_panel);
		searchButton = (Button)findViewById(R.id.search_start_button);
		searchButton.setOnClickListener(this.searchClickListener);
		focusInput = (EditText)findViewById(R.id.keyword_text);
		focusInput.setOnFocusChangeListener(new EditFocusChangeListener(this));
		
		//更新底端功能表布局 
		final View.OnClickListener favoriteClick = favoriteClickListener;
		final TextView menu_view1 = (TextView)findViewById(R.id.text_menu_item_1);
		menu_view1.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view2 = (TextView)findViewById(R.id.text_menu_item_2);
		menu_view2.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view3 = (TextView)findViewById(R.id.text_menu_item_3);
		menu_view3.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view4 = (TextView)findViewById(R.id.text_menu_item_4);
		menu_view4.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view5 = (TextView)findViewById(R.id.text_menu_item_5);
		menu_view5.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view6 = (TextView)findViewById(R.id.text_menu_item_6);
		menu_view6.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view7 = (TextView)findViewById(R.id.text_menu_item_7);
		menu_view7.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view8 = (TextView)findViewById(R.id.text_menu_item_8);
		menu_view8.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view9 = (TextView)findViewById(R.id.text_menu_item_9);
		menu_view9.setLayoutParams(getWeightedLayoutParams());
		
		final TextView menu_view10 = (TextView)findViewById(R.id.text_menu_item_10);
		menu_view10.setLayoutParams(getWeightedLayoutParams());
		
		findViewById(R.id.text_menu_item_1).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_2).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_3).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_4).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_5).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_6).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_7).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_8).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_9).setOnClickListener(favoriteClick);
		findViewById(R.id.text_menu_item_10).setOnClickListener(favoriteClick);
		
		// Item 4 offers the opposite mode: in day mode it shows the night mode icon and label.
		if(this.settings.isDayMode()){
			((TextView)findViewById(R.id.text_menu_item_4)).setCompoundDrawablesWithIntrinsicBounds(null, this.resources.getDrawable(R.drawable.menu_nightmode_selector), null, null);
			((TextView)findViewById(R.id.text_menu_item_4)).setText(R.string.label_menu_nightmode);
		}
		else{
			((TextView)findViewById(R.id.text_menu_item_4)).setCompoundDrawablesWithIntrinsicBounds(null, this.resources.getDrawable(R.drawable.menu_daymode_selector), null, null);
			((TextView)findViewById(R.id.text_menu_item_4)).setText(R.string.label_menu_daymode);
		}
		
		findViewById(R.id.top_title_back).setOnClickListener(this.backClickListener);
		
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
		hideAnimation.setDuration(200L);
		showAnimation.setDuration(200L);
		
		// The skin stays attached only while the text view has a background image.
		if(textDraw==null || !textDraw.hasBackgroundImage()){
			SkinManager2.getInstance().detach();
		}else{
			SkinManager2.getInstance().attach(this);
		}
		
		this.applyBackground();
		if(textDraw != null)
		{
			// The layer type is changed only for paging mode 1 with the software layer setting on.
			// Otherwise it is left as it is.
			final boolean activityOrientation = (SettingManager.getInstance().getPagingMode() == 1 && SettingManager.getInstance().useSoftwareLayer());
			
			if(activityOrientation){
				AppUtils.setLayerType(textDraw, 1);
			}
		}
		if(isOrientationLocked && !textDraw.isAtBookmark() && !this.hasFavorite() && this.bookmarkToolbar != null){
			setBookmarkNormal();
		}
		// A pending reset closes the selection, popups, drawer, dialog and panels, then clicks
		// menu item 9. The flag is cleared so this runs once per request.
		if(BookReadCache.isResetPending())
		{
			if (textDraw!=null && textDraw.isSelecting())
			{
				textDraw.clearSelection();
				textDraw.redraw();
			}
			if (catalogPopup!=null && catalogPopup.isShowing())
			{
				catalogPopup.dismiss();
			}
			if (drawer!=null && drawer.getVisibility() == 0)
			{
				if (drawer.isOpen()){
					drawer.close();
				}
			}
			if (settingPopup !=null && settingPopup.isShowing())
			{
				settingPopup.dismiss();
				// Closing the setting popup also ends setting and preview modes and drops
				// currentNote.
				textDraw.setSettingMode(false);
				textDraw.setPreviewMode(false);
				currentNote = null;
			}
			if (jumpDialog!=null && jumpDialog.isShowing())
			{
				// The keyboard is hidden before the dialog goes so it does not outlive its input.
				AppUtils.hideSoftInput(this.jumpInput);
				jumpDialog.dismiss();
			}
			if (brightnessView!=null &&  brightnessView.getVisibility() == 0)
			{
				brightnessView.setVisibility(8);
			}
			View localView = findViewById(R.id.paging_setting);
			if (localView!=null && localView.getVisibility() == 8)
			{
				findViewById(R.id.paging_setting).setVisibility(8);
				Animation localAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
				localAnimation.setDuration(150L);
				findViewById(R.id.paging_setting).startAnimation(localAnimation);
				textDraw.onPagingSettingHidden();
			}

			if (bottomPanel!=null && bottomPanel.isShowing())
			{
				bottomPanel.hide();
			}
			this.findViewById(R.id.text_menu_item_9).performClick();
			BookReadCache.setResetPending(false);
		
		}
		// isDrawing is always cleared by the end of a resume.
		if(isDrawing){
			isDrawing = false;
		}
		// The waiting indicator stays up while the text view is still loading.
		if(textDraw!=null && !textDraw.isLoading()){
			showWaiting(false, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("key_auto_scroll", autoScroll || autoScrolling);
		outState.putBoolean("isListenScreen", this.listenScreen);
		outState.putInt("key_jump_state", 0);

		// The live position is read only when the view is ready, past the first touch, and has not
		// failed to load. Otherwise it falls back to the pending bundle, then to the intent's
		// "location" and "sectOffset" extras.
		if((textDraw!=null) && (!firstTouch) && (textDraw.isReady()) && (!textDraw.isLoadFailed())){
			// Paging mode 1 stores the scroll offset and index, and mode 0 stores the page offset
			// and index. Any other mode keeps the previous values.
			switch(this.settings.getPagingMode()) {
				case 1:
					this.scrollPosition = this.textDraw.getScrollOffset();
					this.scrollOffset = this.textDraw.getScrollIndex();
					break;
				case 0:
					this.scrollPosition = this.textDraw.getPageOffset();
					this.scrollOffset = this.textDraw.getPageIndex();
					break;
			}
			this.actualOffset = (int)this.textDraw.getActualOffset();
		}else if(this.pendingBundle != null){
			this.scrollPosition = this.pendingBundle.getLong("offset");
			this.scrollOffset = this.pendingBundle.getInt("index");
		}else {
			this.scrollPosition = getIntent().getExtras().getLong("location");
			this.scrollOffset = getIntent().getExtras().getInt("sectOffset");
		}
		outState.putLong("offset", this.scrollPosition);
		outState.putInt("index", this.scrollOffset);
		outState.putInt("actualoffset", this.actualOffset);
		outState.putInt("payFor", 0);
		// savedState is static and is filled only while it is null. Later saves refresh only
		// key_auto_scroll, so its position keys keep the values from the first save.
		if(this.savedState == null){
			this.savedState = new Bundle();
			this.savedState.putAll(outState);
			this.savedState.putString("statePath", getIntent().getStringExtra("absolutePath"));
			this.savedState.putInt("stateChapterIndex", this.chapterIndex);
			this.savedState.putString("stateChapterName", this.chapterName);
			this.savedState.putBoolean("mNoJumpAdjust", this.noJumpAdjust);
		}
		// This overwrites the copied flag, and it is false whenever
		// AppUtils.shouldDisableAutoScroll says so, even if scrolling was active.
		this.savedState.putBoolean("key_auto_scroll", !AppUtils.shouldDisableAutoScroll(this) && (this.autoScroll || this.autoScrolling));
		// Pending auto-page messages are dropped so no page turn fires after the state has been
		// saved.
		this.autoPageHandler.removeMessages(0);
	}
	
	@Override
	public boolean onSearchRequested() {
		// The first search key press shows the hint bar. Once the panel is visible, the press
		// starts the search. The key is always consumed.
		if(this.chapterPanel.getVisibility() != 0){
			showHintBar();
		}
		else
		{
			this.searchButton.performClick();
		}
		return true;
	}

	@Override
	public void onSkinChanged(boolean isNightMode) {
		super.onSkinChanged(isNightMode);
		// With a chapter loader present, the skin is detached after refreshing and autoScroller is
		// not refreshed.
		if (this.chapterLoader != null){
			this.chapterLoader.refreshSkin();
			SkinManager2.getInstance().detach();
		}
		else if (this.autoScroller != null)
			this.autoScroller.refreshSkin();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball use is recorded, and the event is still passed on to the superclass.
		this.trackballUsed = true;
		return super.onTrackballEvent(event);
	}

}
