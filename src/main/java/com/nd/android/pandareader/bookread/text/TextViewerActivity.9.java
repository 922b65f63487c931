package com.nd.android.pandareader.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.cache.ChapterCache;
import com.nd.android.pandareader.bookread.info.BookInfoStore;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.CommonConfig;
import com.nd.android.pandareader.common.ServiceConnector;
import com.nd.android.pandareader.favorite.data.FavoriteItem;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.util.tracker.PauseTracker;
import com.nd.android.pandareader.zone.ArticleSync;
import com.nd.android.pandareader.zone.plugin.ZonePlugin;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.chm.ChmFile;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.TimeTracker;
import java.io.IOException;

public class TextViewerActivity extends ViewerActivity {
	private static final int DIALOG_GO_LOADINGCATALOG = 456;

	static FavoriteItem currentNote;
	public static Bundle savedState = null;
	SettingManager settings;
	CommonConfig commonConfig;
	com.nd.android.pandareader.common.BrightnessController bottomPanel;
	CustomDrawer drawer;
	ReadPanelController commentPanel;
	PopupWindow menuPopup;
	PopupWindow catalogPopup;
	PopupWindow settingPopup;
	private com.nd.android.pandareader.common.widget.dialog.DialogBuilder loadingDialog;
	public boolean autoScrolling;
	private BookInfoStore bookInfoStore;
	public int autoPlaybook;
	public long bookId;

	TextDraw textDraw = null;
	StatePanelView statePanel = null;
	int scrollOffset = 0;
	long scrollPosition = 0L;
	volatile boolean autoScroll = false;
	EditText jumpInput = null;
	View brightnessView = null;
	View bottomMenu = null;
	View bookmarkToolbar = null;
	View chapterPanel = null;
	private View hintHeadView = null;
	private View hintEndView = null;
	boolean firstTouch = true;
	boolean busy = false;
	com.nd.android.pandareaderlib.book.ReaderSession bookParser = null;
	private boolean trackballUsed = false;
	StringBuffer pendingText = null;
	private boolean isFavoriteChecked = false;
	private long bitmapOpCount = 0L;
	com.nd.android.pandareader.autoread.AutoReadController autoReader = null;
	Boolean hasNetwork = false;
	ChapterAdapter chapterAdapter = null;
	BookSource bookSource2 = null;
	View endRecommendView = null;
	boolean autoPlaying = false;
	boolean isSyncing = false;
	private boolean clearCacheOnExit = false;

	Handler pageHandler = new PageHandler(this);
	Handler chapterHandler = new RestoreHandler(this);
	private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);
	private Handler drawHandler = new DrawHandler(this);
	Handler autoPageHandler = new AutoPageHandler(this);

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered. Catching it lets the rest
		// of the teardown run.
		try {
			unregisterReceiver(mediaReceiver);
		} catch (Throwable e) {
			Logger.debug(e);
		}

		unbindChapterService();

		if (autoReader != null) {
			autoReader.stop(true, false);
		}
		cancelNotification();

		ApplicationInit.setFavoriteManager((FavoriteItem)null);

		ServiceConnector.getInstance().disconnect(getApplicationContext(), SmartSplitChapter.class);

		// Pending messages are removed before the fields below are nulled, so no handler runs
		// against a torn-down reader.
		waitingHandler.removeMessages(103);
		drawHandler.removeMessages(0);
		autoPageHandler.removeMessages(0);
		if (chapterAdapter != null) {
			chapterAdapter.recycleCovers();
			chapterAdapter = null;
		}

		if (bookSource2 != null) {
			bookSource2.cancel();
			bookSource2 = null;
		}

		if (textDraw != null) {
			textDraw.destroy();
			textDraw = null;
		}

		pendingText = null;

		// Clearing the background drops the view's reference to its drawable.
		findViewById(R.id.textbrowseview).setBackgroundDrawable(null);
		statePanel = null;
		bookParser = null;

		System.gc();

		if (catalogPopup != null) {
			catalogPopup.dismiss();
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		ChmFile.closeAll();

		if (bottomPanel != null) {
			bottomPanel.destroy();
		}

		if (this.commonConfig != null) {
			CommonConfig commonConfig = this.commonConfig;
		}

		// autoReader is stopped at the start of teardown and released only here, after the other
		// resources are freed.
		if (autoReader != null) {
			autoReader.release();
		}

		// The shared chapter cache is cleared only when clearCacheOnExit is set.
		if (clearCacheOnExit) {
			ChapterCache.getInstance().clear();
		}

		if (jumpInput != null) {
			AppUtils.hideSoftInput(jumpInput);
		}

		if (bookInfoStore != null) {
			bookInfoStore.close();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event)
	{
		if (iKeyCode == KeyEvent.KEYCODE_MENU && autoPlaying) {
			return true;
		}

		if (autoReader != null && autoReader.handleKey(iKeyCode))
			return true;

		// Any key other than volume ends listening when there is no network and autoPlaybook is
		// set. The key is still handled below.
		if(iKeyCode != KeyEvent.KEYCODE_VOLUME_UP && iKeyCode != KeyEvent.KEYCODE_VOLUME_DOWN&& !hasNetwork && autoPlaybook != 0)
		{
			Toast.makeText(getApplicationContext(), R.string.display_end_listening, Toast.LENGTH_SHORT).show();
			autoPlaybook = 0;
			isReadingAloud=false;
		}

		// While the drawer is open, every key is consumed. Back closes the innermost layer first:
		// the reply, then the input, then the drawer.
		if (drawer != null && drawer.isOpened()) {
			if (iKeyCode == KeyEvent.KEYCODE_BACK) {
				if (commentPanel.isReplyShowing()) {
					commentPanel.hideReply(true);
				} else if (commentPanel.isInputShowing()) {
					commentPanel.hideInput(true);
				} else {
					drawer.close();
				}
			}

			return true;
		}

		// Dismissing the listen guide recycles its bitmaps. The isRecycled checks skip any bitmap
		// already recycled on an earlier dismissal.
		if (findViewById(R.id.layout_listen_guide) != null && findViewById(R.id.layout_listen_guide).getVisibility() == View.VISIBLE) {
			findViewById(R.id.layout_listen_guide).setVisibility(View.GONE);

			BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.text_listen_guide_bg);
			if (bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
				bd.getBitmap().recycle();
			}

			bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.text_listen_guide_top);
			if (bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
				bd.getBitmap().recycle();
			}

			bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.text_listen_guide_stop);
			if (bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
				bd.getBitmap().recycle();
			}

			bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.text_listen_guide_start);
			if (bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
				bd.getBitmap().recycle();
			}

			exitFullScreen();
			startAutoRead(true);

			return true;
		}

		// While the waiting dialog shows, all keys are consumed. Message 104 is sent only when
		// busy.
		if (getWaiting().isShowing())
		{
			if (busy)
			{
				waitingHandler.sendEmptyMessage(104);
			}
			return true;
		}

		// Every key is swallowed until firstTouch is cleared.
		if (firstTouch)
		{
			return true;
		}

		// hintHeadView and hintEndView must be non-null here. The matching direction key follows
		// the jump link, while any other key only hides the hint and continues.
		if(hintHeadView.getVisibility()==View.VISIBLE)
		{
			if(iKeyCode==KeyEvent.KEYCODE_VOLUME_UP||iKeyCode==KeyEvent.KEYCODE_DPAD_UP)
			{
				View v = findViewById(R.id.jumpi_head);
				if (v != null) {
					v.performClick();
				}

				hideJumpTop();

				return true;
			}
			else
			{
				hideJumpTop();
			}
		}
		else if(hintEndView.getVisibility()==View.VISIBLE)
		{
			if(iKeyCode==KeyEvent.KEYCODE_VOLUME_DOWN||iKeyCode==KeyEvent.KEYCODE_DPAD_DOWN)
			{
				View v = findViewById(R.id.jumpi_end);
				if (v != null) {
					v.performClick();
				}

				hideJumpBottom();

				return true;
			}
			else
			{
				hideJumpBottom();
			}
		}
		else
		{
			// During auto scrolling, a key only stops the scrolling and is consumed.
			if(autoScroll || autoScrolling)
			{
				stopAutoTurn(true);

				return true;
			}
		}

		// 菜单
		if (iKeyCode == KeyEvent.KEYCODE_MENU)
		{
			if (endRecommendView != null && endRecommendView.getVisibility() == View.VISIBLE) {
				hideHint();
				return true;
			}

			if (autoReader != null && autoReader.isRunning()) {
				return true;
			}

			// Hiding bottomPanel does not return, so the same press goes on through the checks
			// below and may also close a popup or panel.
			if (bottomPanel != null && bottomPanel.isShowing()) {
				bottomPanel.hide();
			} else if (menuPopup != null && menuPopup.isShowing())
			{
				menuPopup.dismiss();
				textDraw.setSelectionMode(false);
				return true;
			}

			if (settingPopup != null && settingPopup.isShowing())
			{
				settingPopup.dismiss();
				textDraw.setSelectionMode(false);
				textDraw.setNoteEditing(false);
				currentNote = null;
				return true;
			}

			if (catalogPopup != null && catalogPopup.isShowing())
			{
				catalogPopup.dismiss();
				textDraw.cancelSearch();
				textDraw.clearSearchResult();
				textDraw.redraw();
				textDraw.invalidate();
				return true;
			}

			if (bottomMenu.getVisibility()==View.VISIBLE||bookmarkToolbar.getVisibility()==View.VISIBLE)
			{
				hideReadPanel(true);
				return true;
			}

			if(chapterPanel.getVisibility()==View.VISIBLE)
			{
				hideHintBar();
				return true;
			}
			if(brightnessView.getVisibility()==View.VISIBLE)
			{
				hidePagingSetting();
				return true;
			}

			if(findViewById(R.id.paging_setting)!=null&&findViewById(R.id.paging_setting).getVisibility()==View.VISIBLE)
			{
				findViewById(R.id.paging_setting).setVisibility(View.GONE);

				Animation am=AnimationUtils.loadAnimation(this,R.anim.hide_anim);
				am.setDuration(150);
				findViewById(R.id.paging_setting).startAnimation(am);

				textDraw.applyPagingSetting();
				return true;
			}

			if(findViewById(R.id.LinearLayoutListener)!=null&&findViewById(R.id.LinearLayoutListener).getVisibility()==View.VISIBLE)
			{
				exitFullScreen();
				return true;
			}

			showComment();

			return true;
		}

		// Volume keys are left to the system while a page animation runs
		if ((iKeyCode == KeyEvent.KEYCODE_VOLUME_UP || iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && textDraw != null && textDraw.isAnimating()) {
			return super.onKeyDown(iKeyCode, event);
		}

		if (iKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// The key is consumed without turning a page in these states, so the system volume
			// does not change either.
			if ((textDraw != null && textDraw.isAnimating()) || !hasNetwork || isWaiting() || isReadingAloud || (autoReader != null && autoReader.isRunning())) {
				return true;
			}

			if (menuPopup != null && menuPopup.isShowing())
			{
				menuPopup.dismiss();
				textDraw.setSelectionMode(false);
				return true;
			}

			if (settingPopup != null && settingPopup.isShowing())
			{
				settingPopup.dismiss();
				textDraw.setSelectionMode(false);
				textDraw.setNoteEditing(false);
				currentNote = null;
				return true;
			}

			if (catalogPopup != null && catalogPopup.isShowing())
			{
				catalogPopup.dismiss();
				textDraw.cancelSearch();
				textDraw.clearSearchResult();
				textDraw.redraw();
				textDraw.invalidate();
				return true;
			}

			// With the bottom menu showing, this key reaches no handler below and goes to super at
			// the Back check, so the system changes the volume.
			if (bottomMenu.getVisibility() != View.VISIBLE) {
				try {
					long now;
					// Presses within 500 ms of the last accepted turn are dropped, and bookId
					// holds that turn's time. With a turn at 10000 ms, a press at 10400 ms is
					// ignored and one at 10501 ms turns the page.
					if ((now = System.currentTimeMillis()) - bookId > 500) {
						bookId = now;
						if (settings.getReadingStyle() == 0) {
							textDraw.pageUp();
						} else {
							textDraw.scrollUp();
						}
					}
				} catch (IOException e) {
					Logger.error(e);
				}

				return true;
			}
		}

		if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if ((textDraw != null && textDraw.isAnimating()) || !hasNetwork || isWaiting() || isReadingAloud || (autoReader != null && autoReader.isRunning())) {
				return true;
			}

			if (menuPopup != null && menuPopup.isShowing())
			{
				menuPopup.dismiss();
				textDraw.setSelectionMode(false);
				return true;
			}

			if (settingPopup != null && settingPopup.isShowing())
			{
				settingPopup.dismiss();
				textDraw.setSelectionMode(false);
				textDraw.setNoteEditing(false);
				currentNote = null;
				return true;
			}

			if (catalogPopup != null && catalogPopup.isShowing())
			{
				catalogPopup.dismiss();
				textDraw.cancelSearch();
				textDraw.clearSearchResult();
				textDraw.redraw();
				textDraw.invalidate();
				return true;
			}

			if (bottomMenu.getVisibility() != View.VISIBLE) {
				try {
					long now;
					if ((now = System.currentTimeMillis()) - bookId > 500) {
						bookId = now;
						if (settings.getReadingStyle() == 0) {
							textDraw.pageDown();
						} else {
							textDraw.scrollDown(false);
						}
					}
				} catch (Exception e) {
					Logger.error(e);
				}
				return true;
			}
		}

		// This branch does not return, so the key also reaches super.onKeyDown through the Back
		// check below.
		if (iKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			if(bottomMenu.getVisibility()!=View.VISIBLE )
			{
				// Auto scrolling is stopped before the manual turn so the two do not move the page
				// together.
				textDraw.getAutoScroller().stop();

				if (settings.getReadingStyle() == 0) {
					textDraw.pageDown();
				} else {
					textDraw.scrollDown(false);
				}
			}
		}

		if (iKeyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			if(bottomMenu.getVisibility()!=View.VISIBLE )
			{
				textDraw.getAutoScroller().stop();

				try {
					if (settings.getReadingStyle() == 0) {
						textDraw.pageUp();
					} else {
						textDraw.scrollUp();
					}
				} catch (IOException e) {
					Logger.error(e);
				}
				return true;
			}
		}

		// Only Back continues past this point, and every other key goes to super.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			trackballUsed = false;
		} else {
			return super.onKeyDown(iKeyCode, event);
		}


		// Each Back press closes one overlay, checked top-most first. The activity exits only when
		// none is open.
		if (endRecommendView != null && endRecommendView.getVisibility() == View.VISIBLE) {
			hideHint();
			return true;
		}

		if (autoReader != null && autoReader.isRunning()) {
			return true;
		}

		if (menuPopup != null && menuPopup.isShowing())
		{
			menuPopup.dismiss();
			textDraw.setSelectionMode(false);
			return true;
		}

		if (settingPopup != null && settingPopup.isShowing())
		{
			settingPopup.dismiss();
			textDraw.setSelectionMode(false);
			textDraw.setNoteEditing(false);
			currentNote = null;
			return true;
		}

		if (catalogPopup != null && catalogPopup.isShowing())
		{
			catalogPopup.dismiss();
			textDraw.cancelSearch();
			textDraw.clearSearchResult();
			textDraw.redraw();
			textDraw.invalidate();
			return true;
		}

		if (bottomPanel != null && bottomPanel.isShowing()) {
			bottomPanel.hide();
			return true;
		}

		if(bottomMenu.getVisibility()==View.VISIBLE)
		{
			hideReadPanel(true);
			return true;
		}

		if(chapterPanel.getVisibility()==View.VISIBLE)
		{
			hideHintBar();
			return true;
		}
		if(brightnessView.getVisibility()==View.VISIBLE)
		{
			hidePagingSetting();
			return true;
		}

		if(findViewById(R.id.paging_setting)!=null&&findViewById(R.id.paging_setting).getVisibility()==View.VISIBLE)
		{
			findViewById(R.id.paging_setting).setVisibility(View.GONE);

			Animation am=AnimationUtils.loadAnimation(this,R.anim.hide_anim);
			am.setDuration(150);
			findViewById(R.id.paging_setting).startAnimation(am);

			textDraw.applyPagingSetting();
			return true;
		}

		if(findViewById(R.id.LinearLayoutListener)!=null&&findViewById(R.id.LinearLayoutListener).getVisibility()==View.VISIBLE)
		{
			exitFullScreen();
			return true;
		}

		// While a zone task runs, Back shows dialog 460 instead of exiting.
		if (ZonePlugin.isTaskRunning()) {
			showDialog(460);

			return true;
		}

		// On this model, the flag is set first and exit is deferred by sending message 0 to
		// chapterHandler after 50 ms.
		if(Build.MODEL.equals("HTC One X"))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			chapterHandler.sendEmptyMessageDelayed(0,50);
		}
		else
		{
			requestExit();
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent event) {
		// Volume key-ups are always consumed, even when the key-down went to super during a page
		// animation.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyUp(iKeyCode, event);
	}

	@Override
	protected void onPause() {
		AppConstants.onPause(this);
		if (waitingHandler != null) {
			waitingHandler.sendEmptyMessage(104);
		}

		hideWaiting();
		if(textDraw != null)
			textDraw.setRunning(false);
		if(pageHandler!=null)
		{
			pageHandler.removeMessages(114);
		}

		// The storage path is chosen by useExternalStorage. The flag is cleared afterwards so the
		// deletion runs once per setting.
		if (isFavoriteChecked) {
			try {
				FileDeleter.delete(SettingManager.getInstance().useExternalStorage() ? SettingManager.getInstance().getExternalPath() : SettingManager.getInstance()
						.getInternalPath());
			} catch (Exception e) {
				Logger.error(e);
			}
			isFavoriteChecked = false;
		}

		stopAutoTurn(false);

		super.onPause();
		PauseTracker.getInstance().onPause();
		if(isPhoneCallIn&&autoReader!=null)
		{
			autoReader.pause();
		}
		if (textDraw != null) {
			// State is saved only after the first touch and once the book is loaded. A pause
			// before that keeps the previous scrollPosition and scrollOffset.
			if (!firstTouch && textDraw.isLoaded()) {
				textDraw.saveState();

				// Style 0 stores the page position and style 1 the scroll position. Any other
				// style leaves both fields as they were.
				switch (settings.getReadingStyle()) {
					case 0:
						scrollPosition = textDraw.getPagePosition();
						scrollOffset = textDraw.getPageOffset();
						break;

					case 1:
						scrollPosition = textDraw.getScrollPosition();
						scrollOffset = textDraw.getScrollOffset();
						break;
				}
				readProgress = (int) textDraw.getPercent();

				autoScroll = false;
				// History is not saved while a sync is in progress.
				if (!isSyncing) {
					saveReadingHistory();
				}

				// The current article id is preferred, and the id parsed from the URL is only the
				// fallback.
				String url = decodeUrl(getIntent().getStringExtra("key_primeval_url"));
				String articleId = currentArticleId;
				if (TextUtils.isEmpty(articleId)) {
					articleId = parseArticleId(url);
				}

				// The link type stays -1 when the URL is empty or its type fails to parse, so the
				// article is submitted only for type 5 with a non-empty id.
				int linkType = -1;
				try {
					if (url != null && !url.equals("")) {
						linkType = Integer.valueOf(parseLinkType(url));
					}
				} catch (Exception e) {
					Logger.debug(e);
				}


				if (linkType == 5 && !TextUtils.isEmpty(articleId)) {
					new ArticleSync().submit(articleId, null);
				}
			}
		}

		// A zero value means the pause is not caused by a configuration change. The auto setting
		// (2) is then pinned to the current orientation: 0 for portrait, 1 for landscape. Any
		// other orientation leaves screen_set at 2.
		if (getChangingConfigurations() == 0 && screen_set == 2)
		{
			int ori = this.getResources().getConfiguration().orientation;

			if (ori == Configuration.ORIENTATION_PORTRAIT)
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screen_set = 0;
			}else if (ori == Configuration.ORIENTATION_LANDSCAPE){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				screen_set = 1;
			}

		}

		bitmapOpCount = TimeTracker.getInstance().getTime();

		if (bottomPanel != null) {
			bottomPanel.pause();
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			// The loading-catalog dialog gets fresh dismiss and cancel listeners each time it is
			// prepared. Other ids use the default preparation.
			case DIALOG_GO_LOADINGCATALOG:
				dialog.setOnDismissListener(new DialogDismissListener(this, id));
				dialog.setOnCancelListener(new DialogCancelRemoveListener(this, id));
				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}
}
