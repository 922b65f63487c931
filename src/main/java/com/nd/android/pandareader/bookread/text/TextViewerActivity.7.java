package com.nd.android.pandareader.bookread.text;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.epub.EpubReader;
import com.nd.android.pandareader.bookread.ndb.gesture.TouchHelper;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.common.ScreenUtils;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity
{
	public static boolean autoScrollEnabled = true;
	public static Bundle savedState = null;
	private FrameLayout contentFrame;
	com.nd.android.pandareader.setting.SettingManager settings;
	private View bottomBar;
	private TextView textSizeLabel;
	private int scrollMode;
	private float pinchDistance;
	com.nd.android.pandareader.common.DialogHelper commonConfig;
	com.nd.android.pandareader.common.BrightnessController bottomPanel;
	com.nd.android.pandareader.common.PageTurnController autoScroller;
	public boolean autoScrolling;
	private float lastPinchDistance;
	public int autoPlaybook;
	com.nd.android.pandareaderlib.source.BookSource bookSource = null;
	TextDraw textDraw = null;
	StatePanelView statePanel = null;
	int scrollOffset = 0;
	long scrollPosition = 0L;
	com.nd.android.pandareader.common.sync.BookShelfSync cacheHelper = new com.nd.android.pandareader.common.sync.BookShelfSync();
	View bookmarkToolbar = null;
	boolean firstTouch = true;
	private Bundle pendingBundle = null;

	private Bundle lastBundle = null;
	int fontSizeIndex = 0;
	private float fontScale = -1;
	private int lineSpacing = 0;
	private boolean isFavoriteChecked = false;
	com.nd.android.pandareader.autoread.AutoReader autoReader = null;
	public int brightnessLevel = 0;
	com.nd.android.pandareader.bookread.text.textpanel.PageView pageView = null;
	private int cursorStart = -1;
	private int cursorEnd = -1;
	boolean autoPlaying = false;
	Handler loadHandler = new LoadHandler(this);
	private com.nd.android.pandareader.common.VisibilityListener commonListener = new VisibilityListenerImpl(this);
	private com.nd.android.pandareader.common.ConfigCallback commonCallback = new ConfigCallbackImpl(this);
	private com.nd.android.pandareader.common.ConfigObserver commonObserver = new ConfigObserverImpl(this);
	Handler alertHandler = new AlertHandler(this);

	@Override
	public final void reopen(Bundle state, Intent intent)
	{
		if(textDraw != null){
			textDraw.release();
			((RelativeLayout) findViewById(R.id.textbrowseview)).removeView(textDraw);
			textDraw = null;
		}
		bookSource = null;
		// Auto read is stopped here and released further down, after the other controllers are
		// torn down.
		if (autoReader != null){
			autoReader.stop(true, false);
		}
		cancelNotification();
		if (autoScroller != null){
			autoScroller.stop();
			autoScroller = null;
		}
		if (bottomPanel != null){
			bottomPanel.dismiss();
			bottomPanel = null;
		}
		if (commonConfig != null){
			commonConfig = null;
		}
		if (autoReader != null){
			autoReader.release();
			autoReader = null;
		}
		savedState = null;
		pendingBundle = null;
		lastBundle = null;
		pageView = null;
		unbindChapterService();
		showWaiting(false, 0);
		super.reopen(state, intent);
		// Extras are read through getIntent(), not the intent parameter, and getExtras() must be
		// non-null.
		textDraw = new TextDraw(this, null, bookPath, null, null, getIntent().getExtras().getInt("chapter_index"), chapterName, getInitialText(), cursorStart, cursorEnd);
		textDraw.prepare();
		addView((RelativeLayout) findViewById(R.id.textbrowseview));
		setupStatePanel();
		String primevalUrl = getIntent().getStringExtra("key_primeval_url");
		// History is read from the database only when "ro" is off and the source is neither
		// "chapteractivity" nor "online"; otherwise it comes from prefs. Cursor columns are read
		// by position, so the query's column order must stay fixed.
		if ( !prefs.getBoolean("ro", false) && (fromSource == null || (!fromSource.equals("chapteractivity") && !fromSource.equals("online")))){
			if (!StringUtils.isEmpty(primevalUrl)){
				historyDb.open();
				Cursor cursor = historyDb.queryBook(bookPath);
				if ((cursor != null) && (cursor.getCount() > 0)){
					cursor.moveToFirst();

					chapterIndex = cursor.getInt(9);

					siteId = cursor.getString(10);
					bookId = cursor.getString(11);
					siteFlag = cursor.getInt(12);
				}
				if (cursor != null){
					cursor.close();
				}
				historyDb.close();
			}
		}else{
			chapterIndex = prefs.getInt("chapterIndex");

			siteId = prefs.getString("siteID");
			bookId = prefs.getString("bookID");
			siteFlag = prefs.getInt("siteFlag");
		}
		if (siteId == null){
			// This yields the directory including the trailing '/', e.g. "/books/a/b.txt" ->
			// "/books/a/info". With no '/', lastIndexOf gives -1 and the name is just "info".
			String paths = bookPath.substring(0, bookPath.lastIndexOf('/') + 1);
			File infoFile = new File((new StringBuilder(paths)).append("info").toString());
			Book book = Book.readInfoFile(infoFile);
			if (book != null){
				siteId = book.getSiteId();
			}
		}
		// For these sources the prefs value overrides whatever the history lookup set.
		if (fromSource != null && (fromSource.equals("RARBrowser") || fromSource.equals("history"))){
			chapterIndex = prefs.getInt("chapterIndex");
		}
		// Set only after every override above, so it records the chapter actually opened.
		startChapterIndex = chapterIndex;
		if (savedState != null){
			String statePath = savedState.getString("statePath");
			int stateChapterIndex = savedState.getInt("stateChapterIndex", -100);
			String stateChapterName = savedState.getString("stateChapterName");
			// A cached state is dropped if it belongs to another file, chapter name or chapter
			// index. A bundle without stateChapterIndex reads as -100, so it survives only when
			// chapterIndex is also -100.
			if (((!TextUtils.isEmpty(statePath) && !statePath.equals(getIntent().getStringExtra("absolutePath"))) || ( !TextUtils.isEmpty(stateChapterName) && !stateChapterName.equals(chapterName))) || (stateChapterIndex != chapterIndex)){
				savedState = null;
			}
		}
		brightnessLevel = getIntent().getIntExtra("key_jump_state", 0);
		if (primevalUrl != null && AppUtils.needsSync()){
			String primevalUrlStr = normalizePath(primevalUrl);
			String key = recordKey(primevalUrlStr);
			cacheHelper.open(this);
			try{
				// Only a result of 1 clears the flag; any other result leaves it set, so the sync
				// runs again on the next reopen.
				if (cacheHelper.sync(primevalUrlStr, key) == 1){
					AppUtils.setNeedsSync(false);
				}
			}
			finally{
				// Closed even if sync throws.
				cacheHelper.close();
			}
		}
		// A failure here is logged and reopen continues. Controllers created after the failing one
		// stay null, since they were nulled above.
		try{
			commonConfig = com.nd.android.pandareader.common.DialogHelper.create(this);
			commonConfig.setCallback(commonCallback);
			commonConfig.setAnchorViews(new View[] { bookmarkToolbar });
			bottomPanel = com.nd.android.pandareader.common.BrightnessController.create(this, contentFrame);
			bottomPanel.setListener(commonListener);
			autoScroller = com.nd.android.pandareader.common.PageTurnController.create(this, contentFrame);
			autoScroller.setObserver(commonObserver);
		}
		catch (Throwable t){
			Logger.error(t);
		}
		// A restore bundle takes precedence over the intent extra.
		if (state == null){
			autoScrolling = getIntent().getBooleanExtra("key_auto_scroll", false);
		}else{
			autoScrolling = state.getBoolean("key_auto_scroll");
		}
		// The auto-playbook mode comes from the intent only on a fresh start; any restore turns it
		// off. Mode 2 shows the black cover layer.
		if (state == null && savedState == null){
			autoPlaybook = getIntent().getIntExtra("key_auto_playbook", 0);
			if (autoPlaybook == 2){
				findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
			}
		}else{
			autoPlaybook = 0;
		}
		if (autoPlaybook != 0){
			autoPlaying = true;
		}else{
			autoPlaying = false;
		}
		hideReadPanel(false);
	}

	@Override
	protected final void openFile(File readFile, boolean autoPlay, int state, int auto)
	{
		if (shouldUseTextViewer(auto)){
			// Takes the file name after the last '/', e.g. "/a/b/c.txt" -> "c.txt".
			chapterName = readFile.getAbsolutePath().substring(readFile.getAbsolutePath().lastIndexOf("/") + 1);
			int filePosition = com.nd.android.pandareader.bookread.ndz.NdzUtils.getChapterType(bookPath, chapterName);
			Intent it = new Intent();
			Bundle bundle = new Bundle();

			// Chapter type 1 stays in this viewer; any other type goes to the image viewer.
			if (filePosition == 1){
				it = new Intent(this, TextViewerActivity.class);

				bundle.putString("absolutePath", bookPath);
				bundle.putBoolean("key_auto_scroll", autoPlay);
				bundle.putInt("key_auto_playbook", auto);

				bundle.putInt("key_jump_state", state);
			}else{
				it = new Intent(this, VipImage.class);
				String str = com.nd.android.pandareaderlib.util.storage.BookFileUtils.getFilePath("/temp/" + chapterName);

				// An image stored as .zip is handed over under .gif, e.g. "/temp/p1.zip" ->
				// "/temp/p1.gif".
				if (str.endsWith(".zip")){
					str = str.replace(".zip", ".gif");
					bundle.putString("absolutePath", str);
				}else{
					bundle.putString("absolutePath", str);
				}

				bundle.putString("ndzpath", bookPath);
				bundle.putString("from", "NDZ");

			}
			bundle.putStringArrayList("chaptersList", prefs.getStringArrayList("chaptersList"));
			bundle.putString("chapterName", chapterName);
			bundle.putLong("location", 0L);
			bundle.putInt("sectOffset", 0);
			it.putExtras(bundle);
			// The same activity is reused rather than a new one started.
			reopen(null, it);
		}else{
			super.openFile(readFile, autoPlay, state, auto);
			// Another viewer took over, so this one closes.
			finish();
		}
	}

	@Override
	protected final void openFromPath(String from, String url)
	{
		super.openFromPath(from, url);
		finish();
	}

	@Override
	protected final void openFileAt(String compressFilePath, String compressEntryNam, boolean autoPlay, int state, int auto)
	{
		if (shouldUseTextViewer(auto)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtras(buildCompressBundle(compressFilePath, compressEntryNam));
			String str = compressFilePath.substring(0, compressFilePath.lastIndexOf("/") + 1);
			(new StringBuilder(str)).append("info").toString();
			intent.putExtra("key_auto_scroll", autoPlay);
			intent.putExtra("key_auto_playbook", auto);
			intent.putExtra("key_jump_state", state);
			reopen(null, intent);
		}else{
			super.openFileAt(compressFilePath, compressEntryNam, autoPlay, state, auto);
			finish();
		}
	}

	public final void showScrollToast(boolean b_Start)
	{
		int type = settings.getAutoScrollMode();
		// View mode 1 always shows the page message. Types 2 and 3 share it, and any other type
		// shows nothing.
		if (settings.getViewMode() == 1){
			type = 2;
		}

		switch (type){
		case 0:
			Toast.makeText(getApplicationContext(), b_Start ? R.string.start_scrollByPels : R.string.end_scrollByPels, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(getApplicationContext(), b_Start ? R.string.start_scrollByLine : R.string.end_scrollByLine,
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
		case 3:
			Toast.makeText(getApplicationContext(), b_Start ? R.string.start_scrollByPage : R.string.end_scrollByPage,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected final void openRecent(boolean autoPlay, int state, int auto)
	{
		if (compressFilePath == null){
			return;
		}

		if (!shouldUseTextViewer(auto)){
			super.openRecent(autoPlay, state, auto);
			return;
		}
		if (compressEntryName != null){
			chapterName = compressEntryName;
			if (AppUtils.hasFileEnding(compressEntryName, R.array.fileEndingText)){
				Intent it = new Intent(this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean("key_auto_scroll", autoPlay);
				bundle.putInt("key_auto_playbook", auto);
				bundle.putInt("key_jump_state", state);
				bundle.putString("absolutePath", compressFilePath);
				bundle.putString("chapterName", chapterName);
				if (chapterName != null){
					FavoriteDao favoriteDao = new FavoriteDao();
					favoriteDao.open();
					Cursor cursor = favoriteDao.queryEntry(compressFilePath, chapterName);
					// location and sectOffset are added only if a saved entry exists; otherwise
					// the receiver sees missing keys.
					if (cursor != null && cursor.getCount() > 0){
						cursor.moveToFirst();
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						cursor.close();
					}else if (cursor != null){
						cursor.close();
					}
					favoriteDao.close();
				}
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putInt("filePosition", filePosition);
				bundle.putString("compressFileAbsolutePath", compressFilePath);
				bundle.putStringArrayList("fileList", fileList);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
				it.putExtras(bundle);
				reopen(null, it);
			}else if (AppUtils.hasFileEnding(compressEntryName, R.array.fileEndingHTML)){
				Intent it = new Intent(this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean("key_auto_scroll", autoPlay);
				bundle.putInt("key_auto_playbook", auto);
				bundle.putInt("key_jump_state", state);
				bundle.putString("absolutePath", compressFilePath);
				bundle.putString("chapterName", chapterName);
				if (chapterName != null){
					try{
						historyDb.open();
						// HTML entries are recorded in history at position 0.
						historyDb.saveHistory(compressFilePath, "", 0, chapterName);
					}catch (Exception e){
						Logger.error(e);
					}finally{
						historyDb.close();
					}
				}
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putInt("filePosition", filePosition);
				bundle.putString("compressFileAbsolutePath", compressFilePath);
				bundle.putStringArrayList("fileList", fileList);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
				it.putExtras(bundle);
				reopen(null, it);
			}else if (AppUtils.hasFileEnding(compressEntryName, R.array.fileEndingImage)){

				String tmpNameInCompress = filePathList.get(filePosition);
				String imageAbsolutePath = null;
				int index = -1;
				// Zip archives extract by numeric entry id, and a non-numeric id makes parseInt
				// throw. Other archives extract by name; there a failure finishes the activity,
				// while a zip IOException is only printed.
				if (compressFilePath.endsWith(".zip")){
					index = Integer.parseInt(compressEntryIds.get(filePosition));
					com.nd.android.pandareader.browser.compressfile.ZipArchive zipArchive = (com.nd.android.pandareader.browser.compressfile.ZipArchive) ArchiveUtils.getArchive(compressFilePath);
					try{
						zipArchive.extract(tmpNameInCompress, index);
					}catch (IOException e){
						e.printStackTrace();
					}
					imageAbsolutePath = com.nd.android.pandareaderlib.util.storage.BookFileUtils.getFilePath("/temp/" + filePathList.get(filePosition));

				}else{
					try{
						ArchiveUtils.getArchive(compressFilePath).extract(tmpNameInCompress, false);
					}catch (Exception e){
						Toast.makeText(this, getString(R.string.unzip_fail), Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					// Backslash separators from the archive are turned into the platform
					// separator.
					imageAbsolutePath = com.nd.android.pandareaderlib.util.storage.BookFileUtils.getStoragePath("/temp/" + tmpNameInCompress.replace("\\", File.separator));
				}
				Intent intent = new Intent(getBaseContext(), VipImage.class);
				Bundle bundle = new Bundle();
				bundle.putString("absolutePath", imageAbsolutePath);
				bundle.putString("from", "RARBrowser");
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putInt("filePosition", filePosition);
				// Stays -1 for non-zip archives.
				bundle.putInt("chapterIndex", index);
				bundle.putString("chapterName", this.compressEntryName);
				bundle.putString("compressFileAbsolutePath", this.compressFilePath);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
				bundle.putStringArrayList("fileList", fileList);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 1000);

			}
		}
		hideWaiting();
	}

	@Override
	protected final boolean resumeReading(boolean autoPlay, int auto)
	{
		if (shouldUseTextViewer(auto)){
			// With neither a file nor an entry name there is nothing to resume.
			if (currentFile == null && currentFileName == null){
				resetReading();
				return false;
			}
			BookShelfManager.clearFileState(currentFile);
			prepareReopen();
			// Inside a zip the entry name picks the viewer, and a missing name fails the resume.
			if (isFileType(".zip")){
				if (currentFileName == null){
					return false;
				}
				if (AppUtils.hasFileEnding(currentFileName, R.array.fileEndingText)){
					openFileAt(bookPath, currentFileName, autoPlay, 0, auto);
				}else if (AppUtils.hasFileEnding(currentFileName, R.array.fileEndingHTML)){
					openPath(bookPath, currentFileName, autoPlay, 0, auto);
				}else if (AppUtils.hasFileEnding(currentFileName, R.array.fileEndingImage)){
					openFromPath(bookPath, currentFileName);
				}
			}else if (isFileType(".epub")){
				if (epubReader == null){
					epubReader = EpubReader.open(bookPath);
				}
				// The EPUB reader is opened once and reused on later resumes.
				openAt(epubReader.getSection(chapterIndex), autoPlay, -2, auto);
			}else if (isFileType(".chm")){
				openFile(chmFile, autoPlay, -2, auto);
			}else if (isFileType(".ndz")){
				openFile(currentFile, autoPlay, -2, auto);
			}else if (AppUtils.hasFileEnding(currentFile.getAbsolutePath(), R.array.fileEndingText)){
				openFileAt(currentFile.getAbsolutePath(), null, autoPlay, 0, auto);
			}else if (AppUtils.hasFileEnding(currentFile.getAbsolutePath(), R.array.fileEndingHTML)){
				openPath(currentFile.getAbsolutePath(), null, autoPlay, 0, auto);
			}
		}else{
			return super.resumeReading(autoPlay, auto);
		}
		// True is returned even when no branch matched the file type.
		return true;
	}

	@Override
	protected final void openAt(int chapterIndex, boolean autoPlay, int stateIndex, int auto)
	{
		if (shouldUseTextViewer(auto)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle data = new Bundle();
			data.putString("from", fromSource);
			data.putString("absolutePath", bookPath);
			data.putInt("sectOffset", 0);
			data.putInt("chapter_index", chapterIndex);
			data.putBoolean("key_auto_scroll", autoPlay);
			data.putInt("key_auto_playbook", auto);
			data.putInt("key_jump_state", stateIndex);
			intent.putExtras(data);
			reopen(null, intent);
		}else{
			super.openAt(chapterIndex, autoPlay, stateIndex, auto);
		}
	}

	@Override
	protected final void openPath(String path, String name, boolean autoPlay, int stateIndex, int auto)
	{
		if (shouldUseTextViewer(auto)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle data = new Bundle();
			data.putString("from", fromSource);
			// Always opens bookPath at the current chapterIndex; path and name are used only in
			// the fallback branch.
			data.putString("absolutePath", bookPath);
			data.putInt("sectOffset", 0);
			data.putInt("chapter_index", chapterIndex);
			data.putBoolean("key_auto_scroll", autoPlay);
			data.putInt("key_auto_playbook", auto);
			data.putInt("key_jump_state", stateIndex);
			intent.putExtras(data);
			reopen(null, intent);
		}else{
			super.openPath(path, name, autoPlay, stateIndex, auto);
		}
	}

	@Override
	protected final boolean startPreload()
	{
		// Titles are fetched only when a pending URL exists and no source is loaded yet. The
		// method always returns false.
		if (!TextUtils.isEmpty(pendingUrl) && bookSource == null){
			new TitleFetchTask(this).execute();
		}
		return false;
	}

	/**
	 * 使用文本显示
	 */
	public final boolean shouldUseTextViewer(int auto_scroll)
	{
		// Text view is used for auto modes 1 or 2 when not restricted, or whenever reuseViewer
		// allows it.
		return (((auto_scroll == 1) || (auto_scroll == 2)) && !com.nd.android.pandareader.common.ActivityStack.isRestricted())
				|| AppUtils.reuseViewer(this);
	}

	@Override
	protected final void pauseReading()
	{
		super.pauseReading();
	}

	@Override
	protected final void captureScroll()
	{
		super.captureScroll();
		// View modes other than 0 and 1 leave the previous position unchanged.
		switch (settings.getViewMode()){
		case 0:
			scrollPosition = textDraw.getPageLocation();
			scrollOffset = textDraw.getPageOffset();
			break;
		case 1:
			scrollPosition = textDraw.getScrollLocation();
			scrollOffset = textDraw.getScrollOffset();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Keys are consumed while auto read is active, and whenever shouldShow returns false.
		if ((autoReader != null) && autoReader.isActive()){
			return true;
		}
		if (!com.nd.android.pandareader.common.guide.WizardManager.shouldShow(com.nd.android.pandareader.common.guide.GuideType.text_viewer)){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean handled = true;
		// During auto play every touch is swallowed, including the base dispatch.
		if (this.autoPlaying){
			return handled;
		}
		if (autoReader != null && autoReader.onTouch(event)){
			// An open auto-read menu is closed, and the views still receive the touch.
			if (autoReader.isMenuShowing()){
				autoReader.hideMenu();
				super.dispatchTouchEvent(event);
			}
			return handled;
		}

		// Handle the event with the base classes onTouchEvent
		super.dispatchTouchEvent(event);

		if (isWaiting()){
			return handled;
		}
		// While the page is turning, text is being selected or the view is scrolling, the event is
		// reported as unhandled.
		if ((textDraw == null) || textDraw.isTurningPage() || textDraw.isSelectingText() || textDraw.isScrolling()){
			return false;
		}
		RelativeLayout textbrowseview = (RelativeLayout) findViewById(R.id.textbrowseview);
		switch (event.getAction() & MotionEvent.ACTION_MASK){

		case MotionEvent.ACTION_MOVE:
			handleZoom(event);
			break;
		case MotionEvent.ACTION_UP:
			if (fontSizeIndex == 2){
				pinchDistance = 0.0f;
				textbrowseview.setDrawingCacheEnabled(false);
				textbrowseview.destroyDrawingCache();
				textDraw.setKeepScreenOn(true);
				this.bottomBar.setVisibility(8);
				// Position is captured before clearPages so that jumpTo can restore the same spot
				// in the text under the new size.
				int newScrollMode = clampSize(fontScale);
				
				if (scrollMode != newScrollMode){
					// Marks that the font size was changed by this gesture.
					isFavoriteChecked = true;//修改了字体大小
				}
				scrollMode = newScrollMode;
				switch (settings.getViewMode()){
				case 0:
					scrollPosition = textDraw.getPageLocation();
					scrollOffset = textDraw.getPageOffset();
					break;
				case 1:
					scrollPosition = textDraw.getScrollLocation();
					scrollOffset = textDraw.getScrollOffset();
				}
				// apply the new text size and lay the text out again
				startAutoRead = (int) textDraw.getProgress();
				settings.setFontSize(scrollMode - 15);
				com.nd.android.pandareader.bookread.text.textpanel.TextPanelHelper.reset();
				textDraw.clearPages();
				textDraw.jumpTo(scrollPosition, scrollOffset, true, false);
				
				textDraw.setMatrixEnabled(false);
				textDraw.invalidate();
				fontSizeIndex = 0;
				textbrowseview.setVisibility(0);
				this.statePanel.setVisibility(0);
				textDraw.setPinching(false);
				// The task runs 300 ms after release on a separate Timer thread.
				Timer timer = new Timer();
				timer.schedule(new AutoSaveTimerTask(this), 300);
			}
			// These are reset on every ACTION_UP, whether or not a zoom was applied.
			fontScale = -1;
			this.lineSpacing = 0;
			settings.setFontScaling(false);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (isPinchGesture(event)){
				textDraw.cancelTouch();
				lastPinchDistance = pinchDistance = TouchHelper.getSpacing(event);
				//当前状态没有在字体缩放中
				if (this.fontSizeIndex != 2){
					// While firstTouch is true, a two-finger touch does not start a zoom.
					if (firstTouch){
						break;
					}
					fontScale = settings.getFontSize() + 15;
					this.lineSpacing = 0;
					textDraw.setPinching(true);
					textDraw.prepareZoom();
					fontSizeIndex = 2;
					loadHandler.sendEmptyMessage(106);
					loadHandler.sendEmptyMessage(107);
					loadHandler.sendEmptyMessage(108);
					// The label shows scrollMode, the last applied size, not the fontScale just
					// read.
					textSizeLabel.setText(getString(R.string.text_size, Integer.toString(scrollMode)));
					this.bottomBar.setVisibility(0);
					if (settings.getViewMode() == 0){
						scrollPosition = textDraw.getPageLocation();
						scrollOffset = textDraw.getPageOffset();
						startAutoRead = (int) textDraw.getProgress();
						textDraw.jumpTo(scrollPosition, scrollOffset, true, false);
						textDraw.invalidate();
					}
					Matrix m = new Matrix();
					// In landscape (height < width) the page is rotated 90° about (h/2, h/2), then
					// shifted right by width − height. For 1280×720 that is a rotation about (360,
					// 360) and a shift of 560 px, plus the top offset and, in view mode 1, the
					// left padding and side offset.
					if (textDraw.getHeight() < textDraw.getWidth()){
						m.setRotate(90F, textDraw.getHeight() / 2, textDraw.getHeight() / 2);
						if (settings.getViewMode() == 0){
							m.postTranslate(textDraw.getWidth() - textDraw.getHeight(), TextDraw.topOffset);
						}else{
							m.postTranslate(textDraw.getWidth() - textDraw.getHeight() + ScreenUtils.toPixels(ScreenUtils.getPadding().left) + TextDraw.sideOffset, TextDraw.topOffset);
						}
					}else{
						if (settings.getViewMode() == 0){
							m.postTranslate(0.0F, TextDraw.topOffset);
						}else{
							m.postTranslate(ScreenUtils.toPixels(ScreenUtils.getPadding().left), TextDraw.topOffset);
						}
					}
					// A scale of 1.0 leaves the size unchanged; the matrix only positions the
					// page.
					m.postScale(1.0f, 1.0f, textDraw.getWidth() / 2, textDraw.getHeight() / 2);
					textDraw.setMatrixEnabled(true);
					textDraw.applyZoomMatrix(m);
					textDraw.invalidate();
					this.statePanel.setVisibility(8);
				}
			}
			break;
		}
		handled = fontSizeIndex == 2;
		return handled;
	}

}
