package com.nd.android.pandareader.bookread.text;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.UrlConstants;
import com.nd.android.pandareader.autoread.AutoReadController;
import com.nd.android.pandareader.autoread.ReadListener;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.ndb.loader.NdbChapterLoader;
import com.nd.android.pandareader.bookread.text.textpanel.PageCache;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.common.data.BookShelfSync;
import com.nd.android.pandareader.common.stat.EventTracker;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteNoteItem;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.book.BookFile;
import com.nd.android.pandareaderlib.book.ReaderSession;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.IOException;

public class TextViewerActivity extends ViewerActivity {

	public static boolean firstLaunch = true;
	public static Bundle savedState = null;

	SettingManager settings;
	SplitChapterBinder chapterService;

	TextView forwardButton;
	TextView backwardButton;
	ProgressController chapterLoader;

	// PandaReaderLib
	BookFile bookSource = null;
	TextDraw textDraw = null;
	StatePanelView statePanel = null;

	int scrollOffset = 0;
	long scrollPosition = 0;
	SeekBar progressBar = null;
	TextView jumpHint = null;

	BookShelfSync cacheHelper = new BookShelfSync();

	View brightnessView = null;
	View bottomMenu = null;
	View bookmarkToolbar = null;
	View chapterPanel = null;

	Button searchButton = null;

	EditText focusInput = null;

	float progressPercent = 0;
	float lastPosition = -1;
	boolean isBookmarkEnabled = true;
	float seekPercent = 0;

	private boolean isLandscape = false;
	boolean isSeeking = false;
	boolean isMenuVisible = false;
	boolean listenScreen = false;

	AutoReadController autoReader = null;
	View endRecommendView = null;

	// 该 ServiceConnection 用于监控该 Activity 与 SmartSplitChapter 服务之间的连接.
	// 当两者绑定时, onServiceConnected会被调用
	ServiceConnection serviceConnection = new SplitServiceConnection(this);

	int baseScrollTime = 30;
	ReadListener pageListener2 = new ReadListenerImpl(this);

	static void showProgressPanel(TextViewerActivity activity) {
		activity.isMenuVisible = false;
		activity.brightnessView.setVisibility(View.VISIBLE);
		if (activity.chapterLoader != null) {
			activity.chapterLoader.refresh();
		}
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.show_anim);
		animation.setDuration(150L);
		activity.brightnessView.startAnimation(animation);
		// Layout mode 0 uses the plain scroll values and mode 1 the horizontal ones. Any other
		// mode leaves the previously saved values untouched. An IOException from getLength skips
		// the progress and button updates, but the panel is still shown.
		try {
			switch (activity.settings.getLayoutMode()) {
			case 0:
				activity.scrollPosition = activity.textDraw.getScrollPosition();
				activity.scrollOffset = activity.textDraw.getScrollOffset();
				break;
			case 1:
				activity.scrollPosition = activity.textDraw
						.getHorizontalScrollPosition();
				activity.scrollOffset = activity.textDraw
						.getHorizontalScrollOffset();
				break;
			default:
				break;
			}
			// This is the percentage through the book, rounded to two decimals. For example, 1/3
			// of the length gives 33.333…, then 3333.33 rounds to 3333, giving 33.33. The seek bar
			// then gets round(333.3) = 333, so it works in tenths of a percent, with 1000 at 100%.
			activity.progressPercent = (float) activity.textDraw
					.getCurrentPosition()
					/ activity.bookSource.getLength() * 100.0F;
			// keep two decimal places
			activity.progressPercent = Math
					.round(activity.progressPercent * 100.0F) / 100.0F;
			activity.progressBar.setProgress(Math
					.round(activity.progressPercent * 10.0F));
			activity.jumpHint.setText(activity.progressPercent + "%");
			activity.lastPosition = activity.progressPercent;
			activity.forwardButton.setEnabled(activity.textDraw.getNavigator()
					.canGoForward());
			activity.forwardButton.setSelected(!activity.textDraw
					.getNavigator().canGoForward());
			activity.backwardButton.setEnabled(activity.textDraw
					.getNavigator().canGoBack());
			activity.backwardButton.setSelected(!activity.textDraw
					.getNavigator().canGoBack());
		} catch (IOException e) {
			Logger.logError(e);
		}
		activity.hideReadPanel(true);
		activity.textDraw.setScrollEnabled(false);
		activity.textDraw.setMenuShowing(true);
	}

	final void awaitPageRender() {
		while (textDraw != null && textDraw.isPageBusy()) {
			showWaiting(0);
			if (textDraw != null) {
				textDraw.setLoading(true);
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
		hideWaiting();
		if (textDraw != null) {
			textDraw.setLoading(false);
		}
	}

	static void applyLayoutChange(TextViewerActivity activity) {
		activity.showWaiting(false, 0);
		if (activity.textDraw != null) {
			activity.textDraw.setLoading(true);
		}
		try {
			activity.applyLayoutSettings();
			activity.resetPanels();
			// The page cache is cleared after the new settings are applied and before the position
			// is read and restored. Reload then starts from the current position, not from pages
			// cached before the change.
			PageCache.clear();
			activity.currentOffset = (int) activity.textDraw
					.getCurrentPosition();
			activity.textDraw.restorePosition(activity.scrollPosition,
					activity.scrollOffset, activity.currentOffset);
			activity.textDraw.reload();
		} catch (Exception e) {
			Logger.logError(e);
		}
		if (activity.statePanel != null) {
			activity.statePanel.refresh();
		}
		System.gc();
		activity.settings.setRelayoutPending(false);
		activity.textDraw.invalidate();
	}

	private String resolveBookPath() {
		String s = null;
		// primaryPath wins when set. Otherwise only .epub and .chm files fall back to filePath,
		// and every other type returns null.
		if (!TextUtils.isEmpty(primaryPath)) {
			s = primaryPath;
		} else if (hasExtension(".epub")) {
			s = filePath;
		} else if (hasExtension(".chm")) {
			s = filePath;
		}
		return s;

	}

	final void exitFullScreen() {

		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		View view = findViewById(R.id.LinearLayoutListener);
		if (view != null) {

			view.setVisibility(View.GONE);
		}
		textDraw.setImmersive(false);
	}

	final void showMenu() {
		// If the bottom menu or the bookmark toolbar is showing, the read panel is hidden first.
		if ((this.bottomMenu == null || this.bottomMenu.getVisibility() != View.VISIBLE)
				&& (this.bookmarkToolbar == null || this.bookmarkToolbar
						.getVisibility() != View.VISIBLE)) {

		} else {
			hideReadPanel(true);

		}

		int dis = getResources().getConfiguration().orientation;
		// In landscape only listenScreen is set and the screen switched. In portrait the auto-read
		// controller is created once and reused, and the read style is applied only at that
		// creation.
		if (dis == Configuration.ORIENTATION_LANDSCAPE) {
			listenScreen = true;
			setScreen(0);
		} else {
			if (autoReader == null) {
				autoReader = new AutoReadController(this, textDraw,
						pageListener2);
				autoReader.initialize();

				if (chapterLoader != null) {
					chapterLoader.applyStyle(SettingManager.getInstance()
							.getReadStyle());
				}
			}

			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			textDraw.setImmersive(true);
			autoReader.attach(textDraw.getReadingRect());
			autoReader.show();

		}
	}

	static void dismissReadPanel(TextViewerActivity activity) {
		activity.hideReadPanel(false);
	}

	final void showListeningNotification() {

		try {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification noti = new Notification(R.drawable.icon,
					getString(R.string.app_name), System.currentTimeMillis());

			Intent notificationIntent = new Intent(this, Class
					.forName("com.nd.android.pandareader.bookread.text.TextViewerActivity"));

			// CLEAR_TOP with SINGLE_TOP brings an existing instance of this activity forward
			// instead of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent contentItent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			String bookname = null;
			String andUrl = getIntent().getStringExtra("key_primeval_url");

			if (!TextUtils.isEmpty(andUrl)) {
				bookname = AppUtils.toDisplayName(getRealUrl(andUrl));
			}

			// When the intent has no original URL, or it yields an empty name, the status panel
			// text is used as the book name.
			if (TextUtils.isEmpty(bookname)) {
				bookname = this.statePanel.getText();
			}

			noti.setLatestEventInfo(
					this,
					getString(R.string.app_name),
					getString(R.string.hint_listening) + bookname,
					contentItent);
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			// Notification id 1 must stay the same as the one cancelled in cancelNotification.
			manager.notify(1, noti);

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	static void clearSeeking(TextViewerActivity activity) {
		activity.isSeeking = false;
	}

	final void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(1);
	}

	static void closeReadPanel(TextViewerActivity activity) {
		activity.hideReadPanel(true);
	}

	/**
	 * 该方法新建一个 Intent对象，使用 bindService 方法启动 SmartSplitChapter 服务，
	 * 并通过 ServiceConnection 将该 Activity与该 Service绑定。 如果当前屏幕处于横屏方式，
	 * 并且没有对该書籍进行分章，那么将启动服务。 之后需要调用 unBindService 方法接触绑定。
	 */
	private void bindChapterService() {
		if (isLandscape) {
			try {
				cacheHelper.init(this);
				// 如果书籍已经进行过智能分章,那么不必要启动该 Service
				int status = cacheHelper.queryStatus(getIntent()
						.getStringExtra("absolutePath"),
						getIntent().getStringExtra("chapterName"));

				// Status 2 skips binding. cacheHelper is still released by the finally block on
				// this early return.
				if (status == 2) {
					return;
				}

				// 将書籍的绝对路径以及章节名称相应的信息传给该 Service
				// (SmartSplitChapter) 以便在数据库中查询
				String bookPath = null;
				// For HTML files the service gets the chapter path from textDraw, otherwise
				// filePath. The code sent with it is computed from that same path.
				if (matchesFileEnding(R.array.fileEndingHTML)) {
					bookPath = textDraw.getChapterPath();
				} else {
					bookPath = filePath;
				}
				Intent i = new Intent(this, SmartSplitChapter.class);
				Bundle bundle = new Bundle();

				bundle.putString("absolutePath", bookPath);
				bundle.putString("chapterName", chapterName);
				bundle.putInt("code", ReaderSession.computeCode(bookPath));

				i.putExtras(bundle);
				// start service
				this.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Throwable e) {
				Logger.logFailure(e);
			} finally {
				cacheHelper.release();
			}
		}
	}

	/**
	 * 该方法用于解除当前 Activity与 SmartSplitChapter服务之间绑定
	 */
	final void unbindChapterService() {
		// A null chapterService is taken to mean nothing is bound, so no unbind is attempted.
		if (this.chapterService != null) {
			try {
				this.unbindService(serviceConnection);
			} catch (Exception e) {
				Logger.logFailure(e);
			}
		}

	}

	final void hideHint() {

		// The view is set to GONE before the hide animation starts.
		this.endRecommendView.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.hide_anim);
		animation.setDuration(300);
		this.endRecommendView.startAnimation(animation);

	}

	/**
	 * Rounds, then clamps to 15..60. For example, 14.4 becomes 15 and 72.2 becomes 60.
	 */
	private static int clampSize(float size) {
		int i = Math.round(size);

		if (i > 60) {
			i = 60;
		} else if (i < 15) {
			i = 15;
		}

		return i;
	}

	private static String queryRecordValue(String key, int type) {
		String res = null;
		FavoriteDao favoriteDao = new FavoriteDao();
		favoriteDao.open();
		Cursor cursor = favoriteDao.query(key, type);
		// Returns column 8 of the first row only when the file named in column 0 still exists. It
		// returns null when there is no row or the file is gone.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String filePath = cursor.getString(0);
			File file = new File(filePath);
			if (file.exists()) {
				res = cursor.getString(8);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		favoriteDao.close();
		return res;
	}

	private void addTextView(RelativeLayout layout) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		int mode = settings.getLayoutMode();

		// Mode 0 places the text view above the view with id 1. Other modes stretch it to the
		// parent bottom. Both stay aligned to the top.
		if (mode == 0) {
			params.addRule(RelativeLayout.ABOVE, 1);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}


		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		if (textDraw != null) {
			layout.addView(textDraw, params);
			if (SettingManager.getInstance().getLayoutMode() == 1 && SettingManager.getInstance().isAutoFit())
			{
				AppUtils.applyLayout(textDraw, 1);
				
			}
		}

	}

	static void seekToPercent(TextViewerActivity activity, float percent) {
		if (activity.textDraw != null) {
			activity.seekPercent = percent;
			if (activity.textDraw.isPageBusy()) {
				if (!activity.isBookmarkEnabled) {
					return;
				}
				activity.isBookmarkEnabled = false;
				// wait a little while for the page bitmap to be ready
				int i;
				// While one call is polling, isBookmarkEnabled is false, so a second call that
				// finds the page busy returns at once instead of waiting too. The loop polls at
				// most 17 times, 100 ms apart, and the flag is restored afterwards.
				for (i = 0; i <= 16 && activity.textDraw.isPageBusy(); i++) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						Logger.logError(e);
					}
				}
				activity.isBookmarkEnabled = true;
				// If more than 12 polls were needed (over about 1.2 s), the jump is dropped, even
				// when the page became ready within the remaining polls.
				if (i > 12) {
					Logger.logDebug("Page bitmap init too long ...");
					return;
				}
			}
			activity.isMenuVisible = true;
			long position = 0L;
			try {
				position = (long) (activity.bookSource.getLength() * activity.seekPercent);
				// At exactly 100% the jump target is pulled back 40 units so the last page still
				// shows text. For example, length 5000 gives 4960, while a length of 40 or less
				// stays at the full length.
				if (activity.seekPercent == 1.0F && position > 40L) {
					position -= 40L;
				}
			} catch (IOException e) {
				Logger.logError(e);
			}
			activity.textDraw.jumpTo(position, 0, false, true);
			Logger.logDebug("jump to" + position + "," + activity.seekPercent);
			activity.finishJump();
		}
	}

	static void loadNdbChapter(TextViewerActivity activity, int index,
			boolean flag, int start, int end) {
		NdbChapterLoader.load(activity, new NdbChapterTask(activity, flag,
				end, start, index));
	}

	static void openBookDetail(TextViewerActivity activity, RecommendItem item) {
		String id = item.id;
		String category = item.category;
		if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(id)) {
			// Categories that match no label keep type 5 and open the DETAIL_TEXT page. The book
			// label sets type 8, which has no case of its own and falls to DETAIL_BOOK through
			// default.
			int type = 5;
			if (category.equals(activity.getString(R.string.label_book))) {
				type = 8;
			} else if (category.equals(activity
					.getString(R.string.label_magazine))) {
				type = 6;
			} else if (category.equals(activity
					.getString(R.string.label_cartoon))) {
				type = 11;
			}
			StringBuffer buffer;
			switch (type) {
			case 5: {
				buffer = new StringBuffer(UrlBuilder.build(UrlConstants.DETAIL_TEXT));
				buffer.append("&id=");
				buffer.append(id);
				break;
			}
			case 6: {
				buffer = new StringBuffer(UrlBuilder.build(UrlConstants.DETAIL_MAGAZINE));
				buffer.append("&id=");
				buffer.append(id);
				break;
			}
			case 11: {
				buffer = new StringBuffer(UrlBuilder.build(UrlConstants.DETAIL_CARTOON));
				buffer.append("&id=");
				buffer.append(id);
				break;
			}
			default: {
				buffer = new StringBuffer(UrlBuilder.build(UrlConstants.DETAIL_BOOK));
				buffer.append("&id=");
				buffer.append(id);
				break;
			}
			}
			AppUtils.openAction(activity, buffer.toString());
		}
	}

	static void fillPosition(TextViewerActivity activity, ReadingState state) {
		// Modes other than 0 and 1 save the same values as mode 0.
		switch (activity.settings.getLayoutMode()) {
		case 0:
			state.setPosition(activity.textDraw.getScrollPosition());
			state.setOffset(activity.textDraw.getScrollOffset());
			break;
		case 1:
			state.setPosition(activity.textDraw.getHorizontalScrollPosition());
			state.setOffset(activity.textDraw.getHorizontalScrollOffset());
			break;
		default:
			state.setPosition(activity.textDraw.getScrollPosition());
			state.setOffset(activity.textDraw.getScrollOffset());
			break;
		}
		state.setCurrentPosition(activity.textDraw.getCurrentPosition());
	}

	static void reloadChapter(TextViewerActivity activity, boolean queue,
			int chap, boolean fromStart) {
		activity.loadChapterAsync(false, queue, chap, fromStart);
	}

	static void turnToPreviousChapter(TextViewerActivity activity,
			boolean fromStart, boolean queue) {
		int last = -1;
		int first = 0;
		// Message 9999 is sent before waiting, so it is queued ahead of the blocking wait.
		activity.handler.sendEmptyMessage(9999);
		// This blocks the calling thread until the current page stops being busy, and only then
		// picks a branch.
		activity.awaitPageRender();
		if (activity.isOnlineMagazine) {
			Intent intent = new Intent(activity.getIntent());
			intent.putExtra("key_auto_scroll", false);
			intent.putExtra("key_jump_state", -1);
			NdbType1OnlineActivity.openChapter(activity, intent, 3,
					queue ? -1 : first);
		} else if (activity.isOnlineSource()
				&& activity.getIntent().getExtras().getString("key_primeval_url") != null
				&& (activity.getIntent().getExtras().getString("key_primeval_url")
						.contains("ndaction:readonline") || activity.getIntent()
						.getExtras().getString("key_primeval_url")
						.contains("ndaction:listenonline"))) {
			activity.gotoPreviousChapter(true, queue);
		} else if (activity.fromActivity != null
				&& activity.fromActivity.equals("RARBrowser")) {
			// At RAR entry 0 there is nothing earlier. When queue is set and the view can scroll
			// back, it scrolls one page. Otherwise it steps to the previous entry, starts a new
			// viewer and finishes this one.
			if (activity.rarIndex <= 0) {
				Toast.makeText(activity.getApplicationContext(),
						activity.getString(R.string.first_chapter),
						Toast.LENGTH_SHORT).show();
			} else if (activity.textDraw != null
					&& activity.textDraw.canScrollBack() && queue) {
				activity.textDraw.scrollPage(1);
			} else {
				activity.rarIndex--;
				if (activity.rarChapterIndexes != null) {
					activity.chapterIndex = Integer
							.parseInt((String) activity.rarChapterIndexes
									.get(activity.rarIndex));
				}
				activity.rarEntry = (String) activity.rarEntries
						.get(activity.rarIndex);
				activity.restartViewer(false, !queue ? 0 : last, 0);
				activity.finish();
			}
		} else if (!activity.hasExtension(".umd")
				&& !activity.hasExtension(".ndb")) {
			if (activity.isScrollReading() && activity.textDraw != null
					&& activity.textDraw.canScrollBack() && queue) {
				activity.textDraw.scrollPage(1);
			} else {
				EventTracker.onEvent(30);
				activity.unbindChapterService();
				activity.unbindChapterService();
				if (activity.chapterService != null) {
					try {
						activity.chapterService.stop();
					} catch (Exception e) {
						Logger.logFailure(e);
					}
				}
				// When fromStart is false, -3 is passed; otherwise -1. If opening fails, the view
				// is reset instead of animating.
				if (!activity.openChapter(!fromStart ? -3 : last)) {
					activity.textDraw.reset();
				} else {
					activity.playTransition(R.anim.in_from_left);
				}
			}
		} else {
			// For UMD and NDB, the current position is the scroll position plus its offset.
			// findChapter returns -1 when no chapter lies before it.
			int position;
			if (activity.settings.getLayoutMode() == 1) {
				position = (int) (activity.textDraw.getHorizontalScrollPosition() + activity.textDraw
						.getHorizontalScrollOffset());
			} else {
				position = (int) (activity.textDraw.getScrollPosition() + activity.textDraw
						.getScrollOffset());
			}
			int target;
			if (activity.hasExtension(".umd")) {
				target = UMDContents.findChapter(position, 1);
			} else {
				if (!NdbType1Activity.isChapterLoaded(activity.filePath)) {
					NdbType1Activity.loadChapter(activity.filePath);
				}
				target = NdbType1Activity.findChapter(position, 1);
			}
			if (target == -1) {
				Toast.makeText(activity.getApplicationContext(),
						R.string.first_chapter, Toast.LENGTH_SHORT).show();
			} else {
				activity.showWaiting(false, 0);
				if (activity.textDraw != null) {
					activity.textDraw.setLoading(true);
				}
				activity.textDraw.jumpTo(target, 0, true, false);
				activity.finishJump();
			}
		}
	}

	static void requestChapter(TextViewerActivity activity, boolean first,
			boolean second, int chap, boolean third) {
		activity.switchChapter(first, second, chap, third);
	}

	private void saveFavorite(String name, float progressPercent, int Type,
			long startPosition, long endPosition) {
		FavoriteDao favoriteDao = new FavoriteDao();
		try {
			favoriteDao.open();

			TextDraw draw = this.textDraw;
			float margin = TextDraw.defaultMargin;
			int marginValue = TextDraw.defaultMargin;
			int offset = (int) draw.measureOffset(margin,
					this.textDraw.getPageHeight(),
					this.textDraw.getPageHeight());

			FavoriteNoteItem favoriteNoteItem = new FavoriteNoteItem();
			String favoridtechapterName = getIntent().getStringExtra(
					"chapterName");
			int fChapterIndex = getIntent().getIntExtra("chapter_index", 0);

			favoriteNoteItem.setBookKey(MagazineKeyParser.buildKey(201,
					bookId, resourceId));

			favoriteNoteItem.setChapterIndex(fChapterIndex);
			favoriteNoteItem.setChapterName(favoridtechapterName);

			favoriteNoteItem.setPageOffset(0L);

			favoriteNoteItem.setChapterTitle(name);

			// The percent is stored as an int in hundredths. For example, 33.33 is stored as 3333,
			// and any further fraction is cut off.
			favoriteNoteItem.setPercent((int) (progressPercent * 100));

			favoriteNoteItem.setTimestamp(System.currentTimeMillis());
			favoriteNoteItem.setType(Type);
			favoriteNoteItem.setPageNumber(offset);
			String aUrl = getIntent().getStringExtra("key_primeval_url");
			int s = -1;
			
			// The URL is lowercased before matching, and it is stored in that lowercased form.
			// Source type stays -1 when no pattern matches or the URL is null or empty.
			if (aUrl != null && !aUrl.equals("")) {
				aUrl = aUrl.toLowerCase();
				if (aUrl.contains("restype=5")) {
					s = 0;
				} else if (aUrl.contains("ndaction:readcomic")) {
					s = 1;
				} else if (aUrl.contains("restype=8")) {
					s = 2;
				} else if (aUrl.contains("ndaction:readmag")) {
					s = 3;
				}
			}
			favoriteNoteItem.setUrl(aUrl);
			favoriteNoteItem.setPageNumber(getUrlType(aUrl));
			favoriteNoteItem.setSourceType(s);
			favoriteNoteItem.setStartPosition(startPosition);
			favoriteNoteItem.setEndPosition(endPosition);
			favoriteNoteItem.setSourceKey(ApplicationInit.getFavoriteManager()
					.getSourceKey());
			favoriteNoteItem.setDeviceKey(ApplicationInit.getFavoriteManager()
					.getDeviceKey());
			favoriteDao.insert(favoriteNoteItem);

		} catch (Exception e) {
			Logger.logError(e);
			return;
		} finally {
			favoriteDao.close();
		}
	}

	final void saveReadingRecord(String name, long pageOffset,
			float progressPercent, int Type, long startPosition,
			long endPosition) {
		favoriteDao.open();

		try {
			TextDraw draw = this.textDraw;
			float margin = TextDraw.defaultMargin;
			int marginValue = TextDraw.defaultMargin;
			int offset = (int) draw.measureOffset(margin,
					this.textDraw.getPageHeight(),
					this.textDraw.getPageHeight());

			FavoriteNoteItem favoriteNoteItem = new FavoriteNoteItem();
			favoriteNoteItem.setBookKey(filePath);
			favoriteNoteItem.setChapterIndex(previousChapterIndex);
			favoriteNoteItem.setPageOffset(pageOffset);
			favoriteNoteItem.setChapterTitle(name);
			favoriteNoteItem.setPercent((int) (progressPercent * 100));
			favoriteNoteItem.setTimestamp(System.currentTimeMillis());
			favoriteNoteItem.setType(Type);
			favoriteNoteItem.setPageNumber(pageNumber);
			favoriteNoteItem.setSourceKey(sourceKey);
			favoriteNoteItem.setChapterName(chapterLabel);

			String aUrl = getIntent().getStringExtra("key_primeval_url");
			int s = -1;
			if (aUrl != null && !aUrl.equals("")) {
				aUrl = aUrl.toLowerCase();
				// The mapping here differs from saveFavorite: online read and listen URLs give 0,
				// and a listenbook URL also gives 2.
				if (aUrl.contains("ndaction:readonline")
						|| aUrl.contains("ndaction:listenonline")) {
					s = 0;
				} else if (aUrl.contains("ndaction:readcomic")) {
					s = 1;
				} else if (aUrl.contains("restype=8")
						|| aUrl.contains("ndaction:listenbook")) {
					s = 2;
				} else if (aUrl.contains("ndaction:readmag")) {
					s = 3;
				}
			}
			favoriteNoteItem.setUrl(aUrl);
			favoriteNoteItem.setSourceType(s);
			favoriteNoteItem.setPageNumber(offset);

			favoriteNoteItem.setStartPosition(startPosition);
			favoriteNoteItem.setEndPosition(endPosition);
			favoriteNoteItem.setSourceKey(ApplicationInit.getFavoriteManager()
					.getSourceKey());
			favoriteNoteItem.setDeviceKey(ApplicationInit.getFavoriteManager()
					.getDeviceKey());

			if (matchesFileEnding(R.array.fileEndingText)
					|| matchesFileEnding(R.array.fileEndingHTML)) {
				// Text and HTML records take the file name after the last '/'. For example,
				// "/sdcard/books/a.txt" gives "a.txt".
				String s2 = filePath.substring(filePath.lastIndexOf('/') + 1);
				favoriteNoteItem.setChapterName(s2);
			} else if (hasExtension(".umd")) {
				// UMD and NDB records look up the chapter name at Type + pageOffset. NDB loads its
				// chapter list first if it is not yet loaded.
				favoriteNoteItem
						.setChapterName(UMDContents
								.getChapterName(Type + pageOffset));
			} else if (hasExtension(".ndb")) {
				long offset2 = Type + pageOffset;
				if (!NdbType1Activity.isChapterLoaded(filePath)) {
					NdbType1Activity.loadChapter(filePath);
				}
				favoriteNoteItem.setChapterName(NdbType1Activity
						.getChapterName(offset2));
			}

			else {
				favoriteNoteItem.setChapterName(chapterName);
			}

			favoriteDao.insert(favoriteNoteItem);

			if (!isOnlineSource() && this.fromActivity != null
					&& this.fromActivity.equals("chapteractivity")) {

			}
		} catch (Exception e) {
			Logger.logError(e);
			return;
		} finally {
			favoriteDao.close();
		}
	}

	private void loadChapter(boolean queue, int chap, boolean fromStart) {
		loadChapterAsync(true, queue, chap, fromStart);
	}

	private void gotoPreviousChapter(boolean fromStart, boolean queue) {

		// At chapter 0 the decrement is undone, so chapterIndex never goes below 0.
		// previousChapterIndex still records the index before the attempt.
		previousChapterIndex = chapterIndex;
		chapterIndex--;
		if (chapterIndex < 0) {
			chapterIndex++;
			textDraw.reset();
			Toast.makeText(
					this.getApplicationContext(),
					getString(R.string.first_chapter),
					Toast.LENGTH_SHORT).show();
		} else {
			if (textDraw != null) {
				textDraw.setLoading(true);
			}

			ChapterPrefetchThread thread = new ChapterPrefetchThread(this,
					queue, fromStart);
			thread.start();
		}
	}

}
