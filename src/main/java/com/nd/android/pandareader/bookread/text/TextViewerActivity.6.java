package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.nd.android.pandareader.autoread.AutoReadController;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.epub.EpubReader;
import com.nd.android.pandareader.bookread.ndz.NDZContents;
import com.nd.android.pandareader.bookread.record.ReadRecorder;
import com.nd.android.pandareader.bookread.session.ReaderSession;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.DialogHelper;
import com.nd.android.pandareader.common.event.EventDispatcher;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.common.guide.WizardManager;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.skin.SkinManager2;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.zone.novelzone.NovelZoneSession;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.book.BookSource;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.storage.BookFileUtils;

public class TextViewerActivity extends ViewerActivity {
	private static final int defaultDrawMode = TextDraw.STATE_BAR_HEIGHT;

	public static boolean autoScrollEnabled = true;

	public static Bundle savedState = null;
	SettingManager settings;
	BookSource bookSource = null;

	TextDraw textDraw = null;

	StatePanelView statePanel = null;

	int scrollOffset = 0;
	long scrollPosition = 0;

	View brightnessView = null;
	View bottomMenu = null;
	View bookmarkToolbar = null;
	View chapterPanel = null;
	DialogHelper commonConfig;
	Button searchButton = null;

	float lastPosition = -1;
	private Animation showAnimation = null;

	private View hintHeadView = null;
	private View hintEndView = null;

	boolean firstTouch = true;
	boolean busy = false;
	boolean autoPlaying = false;
	String chapterName = null;

	int chapterIndex = 0;

	boolean isNightMode = false;
	LinearLayout bottomPanel2;
	private boolean isLandscape = false;

	CustomDrawer drawer;

	View commentView;

	ReadPanelController commentPanel;

	private Bundle pendingBundle = null;
	private Bundle lastBundle = null;

	AutoReadController autoReader = null;

	private ReadRecorder bookInfoStore;

	private boolean initialize() {
		Logger.info("[initialize]" + sourcePath);
		long bookmarkPosition;
		int sectoffset;
		// The start location comes from the first available source: lastBundle (only when it
		// matches the saved state), then pendingBundle, then the launch extras. lastBundle is
		// cleared after use, so it applies only once. pendingBundle is kept, and it also
		// suppresses the ad image further down.
		if (lastBundle != null && matchesSavedState(lastBundle)) {
			// Setting brightnessLevel to 0 here means the -1 and -2 resets below are skipped, so
			// the stored offsets are kept as they are.
			if (lastBundle.getBoolean("mNoJumpAdjust", false))
				brightnessLevel = 0;

			bookmarkPosition = lastBundle.getLong("offset");
			sectoffset = lastBundle.getInt("index");
			int actualoffset = lastBundle.getInt("actualoffset", actualOffset);
			actualOffset = actualoffset;
			lastBundle = null;
		} else if (pendingBundle != null) {
			bookmarkPosition = pendingBundle.getLong("offset");
			sectoffset = pendingBundle.getInt("index");
			int actualoffset = pendingBundle.getInt("actualoffset", actualOffset);
			actualOffset = actualoffset;
		} else {
			bookmarkPosition = extras.getLong("location");
			sectoffset = extras.getInt("sectOffset");
		}
		// Smart split stays on only for local .txt, .htm or .html files. It is always turned off
		// for web-text endings, online sources, .chm and .epub.
		isLandscape = settings.isSmartSplit();
		if (AppUtils.endsWithAny(absolutePath,
				R.array.fileEndingWebText)
				|| (netSource != null && netSource.isOnline()))
			isLandscape = false;
		else if (isFileType(".chm") || isFileType(".epub"))
			isLandscape = false;

		if (isLandscape && (isFileType(".txt") || isFileType(".htm") || isFileType(".html")))
			isLandscape = true;
		else
			isLandscape = false;
		if (isLandscape) {
			// Any running SmartSplitChapter service is stopped before binding again. A failure to
			// stop is only logged, so binding still goes ahead.
			try {
				Intent ittt = new Intent(getApplicationContext(),
						SmartSplitChapter.class);
				getApplicationContext().stopService(ittt);
			} catch (Exception e) {
				Logger.warn(e);
			}

			bindChapterService();
		}
		// initialize() can run again through message 105. The old TextDraw is released and removed
		// from the layout first, so views never stack up.
		if (textDraw != null) {
			textDraw.release();
			RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.textbrowseview);
			infoLayout.removeView(textDraw);
			textDraw = null;
		}
		try {
			String url = getIntent().getStringExtra("key_primeval_url");
			String rec_info = buildRecordInfo(url);
			if (isChapterMode) {
				textDraw = new TextDraw(this, bookSource, absolutePath, rec_info,
						getIntent().getStringExtra("key_primeval_url"),
						getIntent().getExtras().getInt(
								"chapter_index"), bookKey,
						getReaderPath(), cursorStart, cursorEnd);
			} else {
				textDraw = new TextDraw(this, bookSource, absolutePath, rec_info, getIntent().getStringExtra("key_primeval_url"), currentChapter, bookKey,
						getReaderPath(), cursorStart, cursorEnd);
			}
		} catch (Exception e2) {
			Logger.error(e2);
			finish();
			return false;
		}
		// brightnessLevel -1 starts at location -1, and -2 starts at location 0. In both cases the
		// section and actual offsets are reset to 0. Any other value keeps the location chosen
		// above.
		if (brightnessLevel == -1) {
			bookmarkPosition = -1;
			sectoffset = 0;
			actualOffset = 0;
		} else if (brightnessLevel == -2) {
			bookmarkPosition = 0;
			sectoffset = 0;
			actualOffset = 0;
		}

		// The initialized flag is set before setLocation and before the views are attached.
		initialized = true;
		textDraw.setLocation(bookmarkPosition, sectoffset, actualOffset);

		textDraw.setId(0);
		if (statePanel != null) {
			RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.textbrowseview);
			infoLayout.removeView(statePanel);
			statePanel = null;
		}
		statePanel = new StatePanelView(this);

		statePanel.setOnTouchListener(panelTouchListener);
		statePanel.setTickHandler(autoFlipHandler);
		if (isChapterMode) {
			String chapterName = getIntent().getStringExtra("chapterName");
			statePanel.setText(chapterName == null ? "" : chapterName);
		} else if (isFileType(".zip") || isFileType(".rar")) {
			statePanel.setText(AppUtils.toDisplayName(sourcePath.substring(sourcePath
					.lastIndexOf('/') + 1)));
		} else if (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains(
				"ndaction:readonline") || getIntent().getExtras().getString(
				"key_primeval_url").contains("ndaction:listenonline"))) {
			String bookDir = absolutePath.substring(absolutePath.lastIndexOf('/') + 1).trim();
			bookDir = AppUtils.normalizeName(bookDir);
			statePanel.setText(AppUtils.toDisplayName(bookDir));
		} else {
			statePanel.setText(AppUtils.toDisplayName(absolutePath.substring(absolutePath
					.lastIndexOf('/') + 1)));
		}
		statePanel.setId(1);

		textDraw.setParseHandler(parseHandler);
		textDraw.setLoadHandler(loadHandler);
		textDraw.setDrawHandler(drawHandler);
		textDraw.setErrorHandler(errorHandler);
		RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.textbrowseview);

		addTextView(infoLayout);
		textDraw.invalidate();
		// Example: with absolutePath "/a/b/c.txt", bookDir is "/a/b" and the book info is looked
		// up under "b".
		String bookDir = absolutePath.substring(0, absolutePath.lastIndexOf('/'));
		Logger.info("getinfo:" + bookDir);
		Book info = Book.loadInfo(bookDir.substring(bookDir
				.lastIndexOf('/') + 1));
		// The ad strip is added only for books whose site id ends in "60", and only when there is
		// no pendingBundle. It is 48 px high and pinned to the top. It starts without an image if
		// the cached picture cannot be decoded.
		if (info != null && info.getSiteId().endsWith("60") && pendingBundle == null) {
			adImage = new ImageView(this);
			Drawable ca = Drawable.createFromPath(BookFileUtils.getPath("/temp/sina_advertisement.jpg"));
			if (ca != null) {
				adImage.setImageDrawable(ca);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 48);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			infoLayout.addView(adImage, layoutParams);

			adImage.setId(1902);
			new AdImageLoadThread(this).start();
		}

		View v = findViewById(R.id.jumpi_head);
		v.setOnClickListener(brightnessClickListener);

		v = findViewById(R.id.jumpi_end);
		v.setOnClickListener(brightnessClickListener);

		v = findViewById(R.id.jumpother_head);
		v.setOnClickListener(bookmarkClickListener);

		v = findViewById(R.id.jumpother_end);
		v.setOnClickListener(bookmarkClickListener);

		hintHeadView = findViewById(R.id.hintbar_head);
		hintEndView = findViewById(R.id.hintbar_end);

		if (textDraw != null)
			textDraw.setSearching(false);

		firstTouch = false;

		setupStatePanel();

		// When the activity stack is ready and the text viewer is not required for actualOffset,
		// pages are redrawn straight away. Otherwise TextDraw loads from the start.
		if (ActivityStack.isReady() && !shouldUseTextViewer(actualOffset)) {
			refreshPages();
		} else if (textDraw != null)
			textDraw.startLoading();
		int pay = extras.getInt("payFor", 0);

		String content = "";
		if (brightnessLevel > 0) {
		}
		if (pay > 0) {
			if (content.length() != 0)
				content += "\n";
			Toast.makeText(getApplicationContext(),
					content + getString(R.string.pay_for, pay),
					Toast.LENGTH_SHORT).show();
			// The extra is reset to 0 so that a later re-initialize does not show the payment
			// toast again.
			getIntent().putExtra("payFor", 0);
		}
		return true;
	}

	/**
	 * Any existing status panel is removed and a new one is built. Its title is taken from the
	 * chapter name in chapter mode, then the archive name for .zip or .rar, then the cleaned-up
	 * directory name for online reading or listening URLs, and otherwise the file name. It is
	 * bottom-aligned with a fixed height of TextDraw.STATE_BAR_HEIGHT.
	 */
	private void setupStatePanel() {
		if (statePanel != null) {
			RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.textbrowseview);
			infoLayout.removeView(statePanel);
			statePanel = null;
		}
		statePanel = new StatePanelView(this);
		statePanel.setOnTouchListener(panelTouchListener);
		statePanel.setTickHandler(autoFlipHandler);
		if (isChapterMode) {
			String chapterName = getIntent().getStringExtra("chapterName");
			statePanel.setText(chapterName == null ? "" : chapterName);
		} else if (isFileType(".zip") || isFileType(".rar")) {
			statePanel.setText(AppUtils.toDisplayName(sourcePath.substring(sourcePath
					.lastIndexOf('/') + 1)));
		} else if (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains(
				"ndaction:readonline") || getIntent().getExtras().getString(
				"key_primeval_url").contains("ndaction:listenonline"))) {
			String bookDir = absolutePath.substring(absolutePath.lastIndexOf('/') + 1).trim();
			bookDir = AppUtils.normalizeName(bookDir);
			statePanel.setText(AppUtils.toDisplayName(bookDir));
		} else {
			statePanel.setText(AppUtils.toDisplayName(absolutePath.substring(absolutePath
					.lastIndexOf('/') + 1)));
		}
		RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.textbrowseview);
		statePanel.setId(1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, defaultDrawMode);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		infoLayout.addView(statePanel, layoutParams);
	}

	/* 背景色及背景图设置 */
	final void applyBackground() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.textbrowseview);
		// Background settings are reloaded on every call. A drawable takes priority, and the plain
		// colour is used only when no drawable is available.
		SettingManager.reloadBackground();
		Drawable draw = settings.getBackgroundDrawable(this);
		if (draw == null)
			layout.setBackgroundColor(settings.getBackgroundColor());
		else
			layout.setBackgroundDrawable(draw);
		layout.requestLayout();
	}

	/**
	 * Each call starts a new AutoPageTurnThread. The synchronized keyword only serializes the
	 * start calls.
	 */
	final synchronized void startLoadingThread() {
		AutoPageTurnThread loader = new AutoPageTurnThread(this);
		loader.start();
	}

	private Handler autoFlipHandler = new AutoFlipHandler(this);

	@Override
	protected final ReaderState buildReaderState() {
		ReaderState state = null;
		if (textDraw != null && statePanel != null) {
			switch (settings.getPagingMode()) {
				case 0:
					state = new ReaderState(textDraw
							.getScrollLocation(), scrollPosition, statePanel
							.getProgress(), scrollOffset);
					break;
				case 1:
					state = new ReaderState(textDraw
							.getPageLocation(), scrollPosition, statePanel
							.getProgress(), scrollOffset);
					break;
				default:
					state = new ReaderState(textDraw
							.getScrollLocation(), scrollPosition, statePanel
							.getProgress(), scrollOffset);
			}
		}
		return state;
	}

	public final void applyTransition(int currentAnimation) {
		if (textDraw != null)
			textDraw.prepareTransition();

		// Mode 0 hides the status panel and slides vertically, with the direction matching the
		// requested animation. Other modes stop auto-reading and use no transition.
		if (settings.getPagingMode() == 0) {
			if (statePanel != null) {
				statePanel.setVisibility(View.INVISIBLE);
				statePanel.invalidate();
			}
			if (currentAnimation == R.anim.in_from_right)
				overridePendingTransition(R.anim.in_from_bottom,
						R.anim.out_to_top);
			else
				overridePendingTransition(R.anim.in_from_top,
						R.anim.out_to_bottom);
		} else {
			if (autoReader != null)
				autoReader.stop();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected final void handleMessage(int what, Object obj, Bundle data) {
		switch (what) {
			case 4: {
				synchronized (hasNetwork) {
					if (!isEnable)
						return;
					// An obj of 1 always hides the waiting view. Any other value hides it only
					// when there is no TextDraw or no network.
					if ((Integer) obj == 1) {
						showWaiting(false, 0);
					} else if (textDraw == null || !hasNetwork)
						showWaiting(false, 0);
				}
				break;
			}
			case 5: {
				View v = findViewById(R.id.paging_setting);
				v.setVisibility(View.GONE);

				Animation hideAnim = null;
				hideAnim = AnimationUtils.loadAnimation(TextViewerActivity.this, R.anim.hide_anim);
				hideAnim.setDuration(150);
				findViewById(R.id.paging_setting).startAnimation(hideAnim);
				textDraw.onPagingSettingHidden();
				break;
			}
			case 101: {
				refreshPages();
				break;
			}

			case 102: {
				long offset = data.getLong("location");
				int sectoffset = data.getInt("index");
				// A null chapterName at this point means the search was cleared before its result
				// arrived. Only the busy flag is reset, and no jump is made.
				if (chapterName == null) {
					busy = false;
					break;
				}
				textDraw
						.setSearchText(
								chapterName);
				textDraw.jumpTo(offset,
						sectoffset, true, false);
				refreshPages();

				textDraw.setSearching(false);
				busy = false;
				searchButton.setEnabled(true);
				break;
			}

			case 103: {
				hideWaiting();
				if (textDraw != null)
					textDraw.setSearching(false);
				busy = false;
				searchButton.setEnabled(true);
				isNightMode = true;
				// A chapterIndex of 0 when the search ends means nothing matched. Otherwise the
				// end of the text was reached after earlier matches.
				if (chapterIndex == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.noFound, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.textBrowser_hint_searchEnd,
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 104: {
				// A cancel only acts while a search is still busy. Book data is released only if
				// something was found.
				if (busy) {
					hideWaiting();
					if (textDraw != null)
						textDraw.setSearching(false);
					searchButton.setEnabled(true);
					if (chapterIndex > 0)
						releaseBookData();
					chapterName = null;
				}
				break;
			}
			case 105: {
				try {
					initialize();
				} catch (Exception e) {
					Logger.error(e);
				}
				break;
			}
			case 9999:
				if (bookInfoStore != null) {
					bookInfoStore.update();
					// The record is updated now and saved 5 seconds later through message 9998.
					mainHandler.sendEmptyMessageDelayed(9998, 5000);
				}
				break;
			case 9998:
				if (bookInfoStore != null)
					bookInfoStore.save();
				break;
		}
	}

	final void requestExit() {
		// While the reader session is busy, it is stopped and closing is left to
		// ReaderLoadCallback. Otherwise the reader closes at once and the cache is marked for
		// clearing.
		if (ReaderSession.getInstance().isBusy()) {
			ReaderSession.getInstance().stop(
					new ReaderLoadCallback(this));
		} else {
			clearCacheOnExit = true;
			closeReader();

		}
	}

	private boolean clearCacheOnExit = false;

	View.OnClickListener menuClickListener = new MenuClickListener(this);
	private View.OnClickListener bookmarkClickListener = new BookmarkClickListener(this);
	private View.OnClickListener brightnessClickListener = new BrightnessClickListener(this);
	private Handler drawHandler = new ListenHandler(this);

	final void closeReader() {
		// The static savedState is cleared so that a later launch does not restore this book's
		// position.
		savedState = null;
		EventDispatcher.dispatch(38);
		EpubReader.release();

		finish();
		NovelZoneSession session = NovelZoneSession.getInstance();
		if (session != null)
			session.cancelDownload();

		if (isFileType(".ndz")) {
			NDZContents.clear();
		}
	}

	final void showComment() {
		// Nothing is shown during auto-play, while TextDraw is not idle, or while a comment
		// message is still pending.
		if (autoPlaying || (textDraw != null && !textDraw.isIdle())
				|| commentHandler.hasMessages(0))
			return;
		// Only a lines-per-page value of 3 opens the comment panel. Any other value opens the
		// normal menu.
		if (getLinesPerPage() != 3)
			showMenu();
		else {
			// Any previous comment view is removed and emptied before a new one is inflated, so
			// only one stays attached.
			if (bottomPanel2 != null && commentView != null) {
				bottomPanel2.removeView(commentView);
				((ViewGroup) commentView).removeAllViews();
				commentView = null;
			}
			if (textDraw != null) {
				textDraw.setCommentShowing(false);
			}
			commentPanel = null;
			commentView = View.inflate(this, R.layout.comment_layout,
					null);
			bottomPanel2.addView(commentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			drawer.setVisibility(View.VISIBLE);

			drawer.getContent().findViewById(R.id.btn_close_comment)
					.setOnClickListener(new ResultPanelClickListener(this));
			// The guide listener is attached only when WizardManager.shouldShow returns false for
			// the sliding guide.
			if (!WizardManager.shouldShow(
					GuideType.sliding)) {
				View thumb = drawer.getHandle();
				if (thumb != null)
					thumb
							.getViewTreeObserver()
							.addOnPreDrawListener(
									new GuideOnPreDrawListener(
											this, thumb));
			}
			bookmarkToolbar.setOnClickListener(menuClickListener);
			((TextView) bookmarkToolbar
					.findViewById(R.id.name_label)).setText(statePanel.getText());

			View v;
			v = findViewById(R.id.top_back);
			v.setOnClickListener(new OnlineAccessClickListener(this));
			v = findViewById(R.id.txt_content);
			v.setOnClickListener(new OpenBookClickListener(this));
			v = findViewById(R.id.txt_bookmark);
			v.setOnClickListener(new NoteClickListener(this));
			bottomMenu.setVisibility(View.VISIBLE);
			bottomMenu.startAnimation(showAnimation);

			if (hasFavorite())
				setBookmarkSelected();
			else
				setBookmarkNormal();
			textDraw.setMenuShowing(true);
			if (commonConfig != null)
				commonConfig.setFullScreen(settings.isFullScreen());
			SkinManager2.getInstance().apply(this);
		}
	}

	final void showHintBar() {
		if (getLinesPerPage() == 3) {
			searchButton.setEnabled(true);
			chapterPanel.setVisibility(View.VISIBLE);
			chapterPanel.setOnTouchListener(new TouchConsumeListener(this));
			chapterPanel.requestFocus();
			if (textDraw != null)
				textDraw.setHintBarShowing(true);
		}
	}

	final void hideHintBar() {
		chapterPanel.setVisibility(View.GONE);
		chapterPanel.setVisibility(View.GONE);
		chapterPanel.setOnTouchListener(null);
		releaseBookData();
		if (textDraw != null)
			textDraw.setHintBarShowing(false);
	}

	final void hidePagingSetting() {
		if (brightnessView.getVisibility() == View.VISIBLE) {
			brightnessView.setVisibility(View.INVISIBLE);
			Animation hideAnim = AnimationUtils.loadAnimation(
					TextViewerActivity.this, R.anim.hide_anim);
			hideAnim.setDuration(150);

			brightnessView.startAnimation(hideAnim);

		}
		textDraw.setTouchEnabled(true);
		textDraw.setPagingSettingShowing(false);
		// Resetting lastPosition to -1 marks that no drag is in progress when the paging settings
		// open again.
		lastPosition = -1;
	}

	final void applyFullScreen() {
		if (settings.isFullScreen()) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// 1024 is FLAG_FULLSCREEN. Window attributes are written only when the flag actually
			// changes.
			boolean isFullscreen = (params.flags & 1024) == 1024;
			if (!isFullscreen) {
				params.flags |= 1024;
				getWindow().setAttributes(params);
			}
		} else {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			boolean isFullscreen = (params.flags & 1024) == 1024;
			if (isFullscreen) {
				params.flags &= ~1024;
				getWindow().setAttributes(params);
			}
			// 512 is FLAG_LAYOUT_NO_LIMITS. It is cleared only when leaving full screen.
			getWindow().clearFlags(512);
		}
	}

	Handler parseHandler = new ParseHandler(this);

	Handler commentHandler = new CommentHandler(this);

	@Override
	protected final void openChapter(int i, boolean newTab, int pirviege, int currentPlaybook) {
		// The new viewer always opens chapter i at section offset 0.
		if (shouldUseTextViewer(currentPlaybook)) {
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "filebrowser");
			bundle.putString("absolutePath", absolutePath);
			bundle.putInt("sectOffset", 0);
			bundle.putInt("chapter_index", i);
			bundle.putBoolean("key_auto_scroll", newTab);
			bundle.putInt("key_auto_playbook", currentPlaybook);
			bundle.putInt("key_jump_state", pirviege);
			intent.putExtras(bundle);
			openViewer(null, intent);
		} else {
			super.openChapter(i, newTab, pirviege, currentPlaybook);
		}
	}

	private View.OnTouchListener panelTouchListener = new PanelTouchListener(this);
	Handler loadHandler = new LoadHandler(this);
	Handler jumpHandler = new JumpHandler(this);

	Handler alertHandler = new AlertHandler(this);
	public int brightnessLevel = 0;
	Boolean hasNetwork = false;
	private Handler errorHandler = new ErrorHandler(this);

	private int cursorStart = -1;
	private int cursorEnd = -1;

	ImageView adImage;

}
