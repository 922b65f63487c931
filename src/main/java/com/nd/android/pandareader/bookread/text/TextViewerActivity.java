package com.nd.android.pandareader.bookread.text;

import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nd.android.pandareader.autoread.AutoReadController;
import com.nd.android.pandareader.autoread.ReadListener;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.ndb.helper.NdbActionHelper;
import com.nd.android.pandareader.bookread.record.ReadRecorder;
import com.nd.android.pandareader.bookread.text.textpanel.PageView;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.BrightnessController;
import com.nd.android.pandareader.common.CommonObserver;
import com.nd.android.pandareader.common.DialogHelper;
import com.nd.android.pandareader.common.PageTurnController;
import com.nd.android.pandareader.common.ThemeResources;
import com.nd.android.pandareader.common.TypefaceManager;
import com.nd.android.pandareader.common.VisibilityListener;
import com.nd.android.pandareader.common.database.BookShelfSync;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.common.widget.PagedView.PageListener;
import com.nd.android.pandareader.common.widget.PagedView.PagedView;
import com.nd.android.pandareader.common.widget.dialog.CommonDialogBuilder;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.BookMarkDao;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.util.KeyboardUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;
import com.nd.android.pandareaderlib.parser.ndb.model.ChapterList;
import com.nd.android.pandareaderlib.parser.umd.UmdChapter;
import com.nd.android.pandareaderlib.parser.umd.UmdChapterList;
import com.nd.android.pandareaderlib.parser.umd.UmdParser;
import com.nd.android.pandareaderlib.reader.BookSource;
import com.nd.android.pandareaderlib.reader.ReaderSession;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextViewerActivity
  extends ViewerActivity
{
  static FavoriteItem favoriteItem;
  private static final int defaultDrawMode = TextDraw.DEFAULT_MODE;
  public static boolean autoScrollEnabled = true;
  public static Bundle savedState = null;

  private FrameLayout contentFrame;
  SettingManager settings;
  Resources resources;
  private View bottomBar;
  private TextView textSizeLabel;
  private int scrollMode;

  private float pinchDistance;
  DialogHelper commonConfig;
  BrightnessController bottomPanel;
  PageTurnController autoScroller;
  boolean isLoading;
  CustomDrawer drawer;
  LinearLayout bottomPanel2;
  View commentView;
  ReadPanelController commentPanel;

  ChapterService chapterService;
  ImageView adImage;

  PopupWindow menuPopup;
  PopupWindow catalogPopup;
  PopupWindow settingPopup;

  private DialogBuilder loadingDialog;

  TextView forwardButton;
  TextView backwardButton;


  public boolean autoScrolling;

  private float lastPinchDistance;
  PagedView pagedView;
  View pageSwitcher;
  LeftLockedGallery chapterGallery;
  View galleryContainer;
  LeftLockedGallery rightGallery;
  ProgressController chapterLoader;
  private ReadRecorder bookInfoStore;
  public int autoPlaybook;  
  public long bookId;  
  BookSource bookSource = null;
  TextDraw textDraw = null;
  StatePanelView statePanel = null;
  int scrollOffset = 0;
  long scrollPosition = 0;
  volatile boolean autoScroll = false;
  SeekBar progressBar = null;
  EditText jumpInput = null;
  TextView jumpHint = null;
  DialogBuilder jumpDialog = null;
  BookShelfSync cacheHelper = new BookShelfSync();
  View brightnessView = null;
  View bottomMenu = null;
  View bookmarkToolbar = null;
  View chapterPanel = null;
  Button searchButton = null;
  EditText focusInput = null;
  float progressPercent = 0;
  float lastPosition = -1;
  private Animation showAnimation = null;
  private Animation hideAnimation = null;
  File bookFile = null;
  boolean isBookmarkEnabled = true;
  float pageRatio = 0;
  private View hintHeadView = null;
  private View hintEndView = null;
  String bookPath = null;
  boolean firstTouch = true;
  boolean busy = false;
  String chapterName = null;
  ReaderSession bookParser = null;
  boolean chapterLoading = false;
  int chapterIndex = 0;
  boolean isNightMode = false;
  boolean isAutoFlip = false;
  private boolean isLandscape = false;
  private Book book = null;
  private boolean isChapterListShown = false;
  private boolean chapterChanged = false;
  
  boolean isSeeking = false;
  long lastReadTime = 0;
  private boolean isVolumeKeyPaging = false;
  boolean isMenuVisible = false;
  private boolean trackballUsed = false;
  private Bundle pendingBundle = null;
  private Bundle lastBundle = null;
  long startPosition = 0L;
  StringBuffer pendingText = null;
  int bufferOffset = 0;
  int scrollStyle = 0;
  int lastJumpIndex = -1;
  int fontSizeIndex = 0;
  private float fontScale = -1;
  private int lineSpacing = 0;
  private boolean isFavoriteChecked = false;
  boolean isOrientationLocked = false;
  private long bitmapOpCount = 0;
  private boolean isDrawing = false;
  private LinearLayout.LayoutParams weightedLayout = null;
  boolean listenScreen = false;
  AutoReadController autoReader = null;
  private int hintType = 2;
  public int brightnessLevel = 0;
  
  int pageCount = 0;
  Boolean hasNetwork = Boolean.valueOf(false);
  String chapterTitle = null;
  String bookTitle = null;
  ArrayList bookmarks = null;
  UnfinishAdapter chapterAdapter = null;
  ArrayList chapterList = null;
  SplitTask bookSource2 = null;
  boolean isPaused = false;
  View endRecommendView = null;
  PageView pageView = null;
  
  long chapterStart = 0;
  private int cursorStart = -1;
  private int cursorEnd = -1;
  boolean autoPlaying = false;
  boolean isSyncing = false;
  private boolean clearCacheOnExit = false;

  ServiceConnection serviceConnection = new ReaderServiceConnection(this);

  SplitCallback readerListener = new SplitCallbackImpl(this);

  Handler mainHandler = new MainHandler(this);

  private View.OnClickListener forwardClickListener = new ForwardClickListener(this);

  private View.OnClickListener backwardClickListener = new ProgressSyncClickListener(this);

  Handler pageHandler = new SeekHandler(this);

  Handler chapterHandler = new RefreshHandler(this);

  View.OnClickListener menuClickListener = new MenuClickListener(this);

  private final BroadcastReceiver mediaReceiver = new ScreenReceiver(this);

  private Handler shareHandler = new ShareHandler(this);

  int smallStep = 3;

  int largeStep = 30;

  private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeListener(this);

  Handler seekHandler = new SeekHandlerImpl(this);

  TextWatcher inputWatcher = new InputWatcher(this);

  private View.OnClickListener searchClickListener = new SearchClickListener(this);

  private View.OnClickListener bookmarkClickListener = new BookmarkClickListener(this);

  private View.OnClickListener chapterClickListener = new ChapterClickListener(this);

  private View.OnClickListener brightnessClickListener = new BrightnessClickListener(this);

  private View.OnClickListener scrollClickListener = new ScrollClickListener(this);

  boolean isFirstDraw = false;

  private View.OnClickListener backClickListener = new BackClickListener(this);

  private View.OnClickListener favoriteClickListener = new FavoriteClickListener(this);

  public Handler drawHandler2 = new DrawHandler2Impl(this);

  Handler parseHandler = new ParseHandler(this);

  private Handler autoFlipHandler = new AutoFlipHandler(this);

  Handler commentHandler = new CommentHandler(this);

  Handler downloadHandler = new DownloadHandler(this);

  private Handler drawHandler = new ListenHandler(this);

  Handler errorHandler = new ErrorHandler(this);

  private View.OnTouchListener panelTouchListener = new PanelTouchListener(this);

  Handler loadHandler = new LoadHandler(this);

  Handler chapterHandler2 = new ChapterHandler2(this);

  Handler jumpHandler = new JumpHandler(this);

  private VisibilityListener commonListener = new CommonListener(this);

  private TypefaceManager commonCallback = new CommonCallbackHandler(this);

  private Handler refreshHandler = new RefreshHandlerImpl(this);

  private CommonObserver commonObserver = new CommonObserverImpl(this);

  Handler autoPageHandler = new AutoPageHandler(this);

  Handler alertHandler = new AlertHandler(this);

  Handler dialogHandler = new DialogHandler(this);

  ReadListener pageListener2 = new ReadListenerImpl(this);

  private PageListener pageListener = new PageListenerImpl(this);

  final void releaseBookData() {
    // Nothing is cleared when no parser is open. Otherwise parser, chapter name and pending text
    // are dropped and the page view is emptied and redrawn.
    if (bookParser != null) {
      bookParser.release();
      bookParser = null;
      chapterName = null;
      pendingText = null;
      busy = false;
      textDraw.clearContent();
      textDraw.resetPages();
      textDraw.invalidate();
    }
  }

  static void startSearch(TextViewerActivity activity) {
    // The search button is disabled before the search thread starts, so it cannot be pressed again
    // while that search runs.
    activity.searchButton.setEnabled(false);
    activity.showWaiting(false, 0);
    if (activity.textDraw != null) {
      activity.textDraw.setSearching(true);
    }
    new SearchThread(activity).start();
  }

  final void applyTextDrawUpdate() {
    textDraw.setNeedsUpdate(true);
  }

  static void hideInputKeyboard(TextViewerActivity activity) {
    // Acts only when an input field is set and focusable. Focus is handed to the view_focus view
    // so the field can let go of it.
    if (activity.focusInput != null && activity.focusInput.isFocusable()) {
      KeyboardUtils.hideKeyboard(activity.focusInput);
      View view = activity.findViewById(R.id.view_focus);
      if (view != null) {
        view.requestFocus();
        // requestFocusFromTouch is needed as well because plain requestFocus can be refused while
        // the device is in touch mode.
        view.requestFocusFromTouch();
      }
      activity.focusInput.clearFocus();
      if (activity.textDraw != null) {
        activity.textDraw.setInputFocused(false);
      }
    }
  }

  final void showJumpTop() {
	  // Already shown: returning here keeps the views from being shifted a second time.
	  if(hintHeadView.getVisibility() == View.VISIBLE)
		  return;
	  hintHeadView.setVisibility(View.VISIBLE);
	  findViewById(R.id.jumpother_head).setEnabled(true);
	  findViewById(R.id.jumpi_head).setEnabled(true);
	  Animation hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.show_jump_top_anim);
	  
	  // Moves the state panel and text down by 70 density-scaled pixels, e.g. 105 px at density
	  // 1.5, to make room for the top hint. fillAfter keeps them there after the 300 ms animation
	  // ends.
	  TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				70 * SettingManager.getDensity());
		animation.setDuration(300);
		animation.setFillAfter(true);
		statePanel.startAnimation(animation);
		textDraw.startAnimation(animation);
	  hintHeadView.startAnimation(hideTopAnim);
  }
  
  final void hideJumpTop() {
	  // Hiding is a no-op when the head hint was never inflated or is not visible.
	  if(hintHeadView == null || hintHeadView.getVisibility() != View.VISIBLE)
		  return;
	  Animation hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
	  // The reverse of showJumpTop: slides text and state panel from the 70-dp offset back to 0.
	  TranslateAnimation animation = new TranslateAnimation(0, 0, 70 * SettingManager.getDensity(),
				 0);
	  animation.setDuration(300);
	  animation.setFillAfter(true);	    
      // The hint and its two buttons are hidden and disabled before the exit animation runs, so
      // they cannot be tapped during it.
      hintHeadView.setVisibility(View.GONE);
	  findViewById(R.id.jumpother_head).setEnabled(false);
	  findViewById(R.id.jumpi_head).setEnabled(false);
	  hintHeadView.startAnimation(hideTopAnim);
	  textDraw.startAnimation(animation);
	  statePanel.startAnimation(animation);
	  animation.setAnimationListener(new PageSlideAnimationListener(this));
  }
  
  final void resetJumpState() {
	  chapterLoading = false;
	  showEndRecommend(-1);
  }
  
  final void hideJumpBottom() {
	  // Acts only while the bottom hint is visible; the same fill-after animation instance is
	  // shared by the text and the state panel.
	  if(hintEndView.getVisibility() == View.VISIBLE) {
		  Animation hideBottomAnim;
				  hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_anim);
				  Animation showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_text_anim);
				  showBottomAnim.setFillAfter(true);
				  hintEndView.setVisibility(View.GONE);
				  findViewById(R.id.jumpother_end).setEnabled(false);
				  findViewById(R.id.jumpi_end).setEnabled(false);
				  hintEndView.startAnimation(hideBottomAnim);
			      textDraw.startAnimation(showBottomAnim);
			      statePanel.startAnimation(showBottomAnim);
			      showBottomAnim.setAnimationListener(new PageFadeAnimationListener(this));
	  }
  }

  // Collects up to five chapter titles of the open book and hands them on together with the page text
  static void showChapterPreview(TextViewerActivity activity) {
    int index = 0;
    int limit = 5;
    String chapters;
    String pageText;
    // Plain text: a summary already cached for this file and URL is shown directly, and no preview
    // task is started.
    if (activity.hasExtension(".txt")) {
      activity.cacheHelper.open(activity);
      Cursor cursor = activity.cacheHelper.querySavedSummary(activity.filePath, activity.sourceUrl);
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        activity.showSummary(cursor.getString(2), cursor.getString(3));
        cursor.close();
        activity.cacheHelper.close();
        return;
      }
      cursor.close();
      activity.cacheHelper.close();
      // Without a cached summary, the chapter text comes from getBookTitle and the page text from
      // the page now shown.
      chapters = activity.getBookTitle();
      pageText = activity.textDraw.getCurrentPageText();
      if (chapters == null) {
        activity.handleMissingSummary();
      }
    } else if (activity.hasExtension(".ndb")) {
      ChapterList ndbChapters = NdbParser.open(activity.filePath).getBook().getChapters();
      int size = ndbChapters.size();
      // Caps the listing at five chapters; a book with 3 chapters gives 3 lines, each ending in
      // CRLF.
      if (size <= 5) {
        limit = size;
      }
      chapters = "";
      for (; index < limit; index++) {
        chapters = new StringBuilder(String.valueOf(chapters)).append(ndbChapters.get(index).toString()).append('\r').append('\n')
            .toString();
      }
      pageText = "";
    } else if (activity.hasExtension(".ndb")) {
      ChapterList ndbChapters = NdbParser.open(activity.filePath).getBook().getChapters();
      int size = ndbChapters.size();
      if (size <= 5) {
        limit = size;
      }
      chapters = "";
      for (; index < limit; index++) {
        chapters = new StringBuilder(String.valueOf(chapters)).append(ndbChapters.get(index).toString()).append('\r').append('\n')
            .toString();
      }
      pageText = activity.textDraw.getCurrentPageText();
    } else if (activity.hasExtension(".umd")) {
      UmdParser umdParser = new UmdParser();
      try {
        // A parse failure is only logged; chapters are then read from whatever the parser holds.
        umdParser.parse(activity.filePath);
      } catch (IOException e) {
        Logger.error(e);
      }
      UmdChapterList umdChapters = umdParser.getChapters();
      int count = umdParser.getChapterCount();
      if (count > 5) {
        count = 5;
      }
      chapters = "";
      for (; index < count; index++) {
        String line = new StringBuilder(String.valueOf(chapters))
            .append(((UmdChapter) umdChapters.get(index)).toString()).toString();
        chapters = new StringBuilder(String.valueOf(line)).append('\r').append('\n').toString();
      }
      pageText = "";
    } else if (activity.hasExtension(".ndz")) {
      // Chapter names for this format come from the launching intent. A missing or empty list ends
      // the method without starting a preview.
      List chapterNames = activity.getIntent().getStringArrayListExtra("chaptersList");
      if (chapterNames == null || chapterNames.size() == 0) {
        return;
      }
      int size = chapterNames.size();
      if (size > 5) {
        size = 5;
      }
      chapters = "";
      for (int i = 0; i < size; i++) {
        String line = new StringBuilder(String.valueOf(chapters)).append((String) chapterNames.get(i))
            .toString();
        chapters = new StringBuilder(String.valueOf(line)).append('\r').append('\n').toString();
      }
      pageText = "";
    } else {
      // Any other extension still starts the preview task, with empty chapter and page text.
      pageText = "";
      chapters = "";
    }
    Logger.debug("ndbchpaters:" + chapters);
    NdbActionHelper.execute(activity, new ChapterPreviewTask(activity, chapters, pageText));
  }
  
  private int getLinesPerPage() {
    // Falls back to 3 lines when no auto reader exists.
    return autoReader != null ? autoReader.getLineCount() : 3;
  }

  /**
   * Built once and reused for every caller: match_parent in both directions (-1) with weight 1, so
   * the view takes the remaining space in a LinearLayout.
   */
  private LinearLayout.LayoutParams getWeightedLayoutParams() {
    if (weightedLayout == null) {
      weightedLayout = new LinearLayout.LayoutParams(-1, -1);
      weightedLayout.weight = 1.0f;
    }
    return weightedLayout;
  }

  final void refreshPages() {
    textDraw.refreshLayout();
    textDraw.invalidate();
    statePanel.invalidate();
  }

  static void requestReadStateUpdate(TextViewerActivity activity) {
    activity.updateReadState(true);
  }

  final boolean isTextDrawReady() {
    // False while no draw view exists or while it reports itself busy.
    return textDraw != null && !(textDraw.isBusy());
  }

  final String getBookTitle() {
    cacheHelper.open(this);
    String bookTitle;
    if (cacheHelper.getBookType(filePath, sourceUrl) != 2) {
      cacheHelper.close();
      if (sourceUrl == null) {
        // Type other than 2: the title is the text between the last '/' (47) and the last '.'
        // (46), so "/sdcard/books/abc.txt" gives "abc". A path without '.' makes the end index -1
        // and substring throws.
        bookTitle = filePath.substring(filePath.lastIndexOf(47) + 1, filePath.lastIndexOf(46));
      } else if (sourceUrl.lastIndexOf(46) > 0) {
        bookTitle = sourceUrl.substring(sourceUrl.lastIndexOf(47) + 1, sourceUrl.lastIndexOf(46));
      } else {
        bookTitle = sourceUrl;
      }
    }
    else {
      // Book type 2: instead of a name, returns up to five chapter entries from column 1, each
      // followed by CRLF.
      Cursor rs = cacheHelper.queryChapters(filePath, sourceUrl);
      if (rs != null && rs.getCount() > 0) {
        // With ten or more rows, every second row is read: move(1) from before-first lands on row
        // 0, and two moveToNext calls per pass give rows 0, 2, 4, 6 and 8, all of which exist.
        if (rs.getCount() >= 10) {
          rs.move(1);
          bookTitle = "";
          for (int i = 0; i < 5; i++) {
            bookTitle = new StringBuilder(String.valueOf(bookTitle)).append(rs.getString(1)).append('\r').append('\n').toString();
            rs.moveToNext();
            rs.moveToNext();
          }
          rs.close();
          cacheHelper.close();
          return bookTitle;
        }
        rs.move(1);
        bookTitle = "";
        // Fewer than ten rows: consecutive rows are read, stopping early with what has been
        // collected once the cursor runs out.
        for (int i = 0; i < 5; i++) {
          bookTitle = new StringBuilder(String.valueOf(bookTitle)).append(rs.getString(1)).append('\r').append('\n').toString();
          if (!rs.moveToNext()) {
            rs.close();
            cacheHelper.close();
            return bookTitle;
          }
        }
        rs.close();
        cacheHelper.close();
        return bookTitle;
      }
      rs.close();
      cacheHelper.close();
      // An empty chapter cursor falls back to the name taken from the path or URL, as for other
      // book types.
      if (sourceUrl == null)
        bookTitle = filePath.substring(filePath.lastIndexOf(47) + 1, filePath.lastIndexOf(46));
      else {
        bookTitle = sourceUrl.substring(sourceUrl.lastIndexOf(47) + 1, sourceUrl.lastIndexOf(46));
      }
    }
    return bookTitle;
  }

  final Boolean isNetworkAvailable() {
    // No active network, or one that is not available, yields false.
    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService("connectivity");
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    Boolean available;
    if(networkInfo != null && networkInfo.isAvailable()) {
    	available = true;
    } else {
    	available = false;
    }
    return available;
  }

  static void showScrollStyleDialog(TextViewerActivity activity) {
    String[] items;
    // Page mode 0 offers pixel, line and page scrolling, with the saved style preselected.
    if (activity.settings.getPageMode() == 0) {
      activity.scrollStyle = activity.settings.getScrollStyle();
      items = new String[]{activity.resources.getString(R.string.otherSetting_label_scrollByPels),
          activity.resources.getString(R.string.otherSetting_label_scrollByLine),
          activity.resources.getString(R.string.otherSetting_label_scrollByPage)};
    } else {
      // Other modes offer only page scrolling, so the index is forced to 0 to match the single
      // item.
      activity.scrollStyle = 0;
      items = new String[]{activity.resources.getString(R.string.otherSetting_label_scrollByPage)};
    }
    new CommonDialogBuilder(activity)
        .setTitle(R.string.otherSetting_label_scrollStyle)
        .setSingleChoiceItems(items, activity.scrollStyle, new ScrollStyleSelectListener(activity))
        .setPositiveButton(R.string.common_button_confirm, new ScrollStyleConfirmListener(activity))
        .setNegativeButton(R.string.common_button_cancel, new ScrollStyleCancelListener(activity)).create().show();
  }

  final boolean hasFavorite() {
    Cursor cursor = null;
    long startPos, endPos;
    int startIndex, endIndex;
    // Page mode 0 takes the scroll positions from the draw view, other modes take the current
    // page's bounds. insertFavorite reads them the same way, so a mark it stores matches this
    // lookup.
    startPos  = (settings.getPageMode() == 0) ? this.textDraw.getStartPosition() : textDraw.getPageStartPosition();
    startIndex = (settings.getPageMode() == 0) ? this.textDraw.getStartIndex() : textDraw.getPageStartIndex();
    endPos = (settings.getPageMode() == 0) ? this.textDraw.getEndPosition() : textDraw.getPageEndPosition();
    endIndex  = (settings.getPageMode() == 0) ? this.textDraw.getEndIndex() : textDraw.getPageEndIndex();
    
    // The percentages are cut toward zero by the int cast, so 42.7 is stored and compared as 42.
    final int delta = (int)textDraw.getProgressPercent();
    final int offset = (int)textDraw.getChapterPercent();
    BookMarkDao favorite = new BookMarkDao();
    favorite.open();
    try {
      if (isMagazine) {
          String chapterName = getIntent().getStringExtra("magazineName");
          // The magazine id falls back to -1 when the intent lacks it, and the chapter index falls
          // back to 0.
          long chapterId = getIntent().getLongExtra("magazineId", -1);          
          int chapterIndex = getIntent().getIntExtra("chapter_index",0);
          settings.getPageMode();
          // Magazine marks are keyed by a string built from magazine id, chapter index and start
          // position rather than by the file path.
          cursor = favorite.queryBookmark(MagazineKeyParser.buildKey(chapterId, chapterIndex, startPos, startIndex, chapterName), String.valueOf(chapterId),
        		  getIntent().getStringExtra("key_primeval_url"), chapterIndex, sourceUrl, startPos, startIndex, endPos, endIndex, delta, offset);
      } else {
          String localPath = getIntent().getStringExtra("key_primeval_url");          
          cursor = favorite.queryBookmark(filePath, getBookId(localPath), localPath, sourceType, sourceUrl, startPos, startIndex, endPos, endIndex, delta, offset);
      }
      if (cursor != null && cursor.getCount() > 0) {
        return true;
      }
    } catch (Exception localException) {
      Logger.trace();
    } finally {
      BookMarkDao.closeCursor(cursor);
      favorite.close();
    }
    return false;
  }

  final boolean insertFavorite() {    
    long startPos, endPos;
    int startIndex, endIndex;
    // Must pick positions exactly as hasFavorite does, or a mark inserted here would not be found
    // again.
    startPos  = (settings.getPageMode() == 0) ? this.textDraw.getStartPosition() : textDraw.getPageStartPosition();
    startIndex = (settings.getPageMode() == 0) ? this.textDraw.getStartIndex() : textDraw.getPageStartIndex();
    endPos = (settings.getPageMode() == 0) ? this.textDraw.getEndPosition() : textDraw.getPageEndPosition();
    endIndex  = (settings.getPageMode() == 0) ? this.textDraw.getEndIndex() : textDraw.getPageEndIndex();
    
    final int delta = (int)textDraw.getProgressPercent();
    final int offset = (int)textDraw.getChapterPercent();
    BookMarkDao favorite = new BookMarkDao();
    favorite.open();
    try {
        if (isMagazine) {
          String chapterName = getIntent().getStringExtra("magazineName");
          long chapterId = getIntent().getLongExtra("magazineId", -1);          
          int chapterIndex = getIntent().getIntExtra("chapter_index",0);
          settings.getPageMode();
          return favorite.insertBookmark(MagazineKeyParser.buildKey(chapterId, chapterIndex, startPos, startIndex, chapterName), String.valueOf(chapterId),
        		  getIntent().getStringExtra("key_primeval_url"), chapterIndex, sourceUrl, startPos, startIndex, endPos, endIndex, delta, offset);
        } else {
            String localPath = getIntent().getStringExtra("key_primeval_url");
            // The result of insertBookmark is returned as is; an exception is logged and reported
            // as false.
            return favorite.insertBookmark(filePath, getBookId(localPath), localPath, sourceType, sourceUrl, startPos, startIndex, endPos, endIndex, delta, offset);
        }
    } catch (Exception localException) {
      Logger.trace();
    } finally {
      favorite.close();
    }
    return false;
  }

  final void setBookmarkSelected() {
    ((ImageButton)this.bookmarkToolbar.findViewById(R.id.txt_bookmark)).setImageResource(R.drawable.btn_txt_bookmark_select);
  }

  final void setBookmarkNormal() {
    ((ImageButton)this.bookmarkToolbar.findViewById(R.id.txt_bookmark)).setImageResource(ThemeResources.getResourceId("drawable", "menu_top_bookmark_selector", 0, SettingManager.getInstance().getThemeId()));
  }
}
