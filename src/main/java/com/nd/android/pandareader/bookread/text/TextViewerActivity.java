/*
 * Shows a text-type book (txt, html, umd, ndb, ndz, chm, epub, archive entries, online chapters)
 * in a TextDraw view with a StatePanelView bar below it, on top of ViewerActivity. onCreate,
 * reopen and initialize build these views and choose the starting place from the static
 * savedState, the saved instance bundle, the intent extras or the history table; onPause and
 * onSaveInstanceState write the place back. Chapter moves go through advanceChapter and
 * turnToPreviousChapter, which branch on where the book comes from. Overlays (menus, jump hints,
 * end panel, search bar, pinch resize, auto read) are opened and closed by key and touch handlers,
 * and the order of their checks decides which overlay a key closes first.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.autoread.AutoReadController;
import com.nd.android.pandareader.autoread.ReadListener;
import com.nd.android.pandareader.bookread.BookReadCache;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.chm.CHMIndex2Activity;
import com.nd.android.pandareader.bookread.epub.EpubInfoActivity;
import com.nd.android.pandareader.bookread.epub.EpubReader;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.bookread.ndb.helper.TouchHelper;
import com.nd.android.pandareader.bookread.ndz.NDZContents;
import com.nd.android.pandareader.bookread.ndz.NdzHelper;
import com.nd.android.pandareader.bookread.record.ReadRecorder;
import com.nd.android.pandareader.bookread.session.ReaderSession;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader.bookread.text.textpanel.PageCache;
import com.nd.android.pandareader.bookread.text.textpanel.PendingTurn;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.text.textpanel.TextLayoutCache;
import com.nd.android.pandareader.bookread.text.textpanel.TextPanelCache;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.BrightnessController;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.DialogHelper;
import com.nd.android.pandareader.common.DialogHelperListener;
import com.nd.android.pandareader.common.PageTurnController;
import com.nd.android.pandareader.common.PageTurnListener;
import com.nd.android.pandareader.common.ScreenUtils;
import com.nd.android.pandareader.common.ServiceConnector;
import com.nd.android.pandareader.common.SettingChangeFlag;
import com.nd.android.pandareader.common.ThemeResources;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.VisibilityListener;
import com.nd.android.pandareader.common.data.BookShelfSync;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.common.guide.WizardManager;
import com.nd.android.pandareader.common.view.SeekBarHelper;
import com.nd.android.pandareader.common.widget.PagedView.PageListener;
import com.nd.android.pandareader.common.widget.PagedView.PagedView;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.common.widget.dialog.AppDialog;
import com.nd.android.pandareader.common.widget.dialog.LoadingDialog;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.favorite.BookMarkDao;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteNoteItem;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.misc.skin.SkinManager2;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.zone.ArticleSync;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareader.zone.novelzone.NovelZoneSession;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.book.BookSource;
import com.nd.android.pandareaderlib.book.SplitTask;
import com.nd.android.pandareaderlib.parser.chm.ChmFile;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;
import com.nd.android.pandareaderlib.parser.umd.UmdChapter;
import com.nd.android.pandareaderlib.parser.umd.UmdChapterList;
import com.nd.android.pandareaderlib.parser.umd.UmdParser;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.netprotocol.NdAppraiseRecommendData;
import com.nd.netprotocol.NdDataHelper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 文本(Txt)类的查看器/阅读器
 */
public class TextViewerActivity
  extends ViewerActivity
{
  /**
   * The note in hand, shared by every instance because it is static. openNoteEditor sets it, and
   * onActivityResult reads it back for request codes 8100 and 8200 and then clears it. finish()
   * and every dismissal of settingPopup also clear it.
   */
  static FavoriteNoteItem favoriteItem;

  public static boolean autoScrollEnabled = true;

  /**
   * Static, so it outlives the activity. onSaveInstanceState fills it once, while it is null, with
   * the place plus statePath, stateChapterIndex, stateChapterName and mNoJumpAdjust. onCreate
   * hands it to lastBundle, and closeReader and reopen drop it. matchesSavedState decides whether
   * it still belongs to the book being opened.
   */
  public static Bundle savedState = null;


  /**
   * Frame (R.id.main) inside which the brightness and page-turn controllers are created;
   * hideReadPanel asks it for a new layout.
   */
  private FrameLayout contentFrame;

  SettingManager settings;

  Resources resources;

  /**
   * Text-size bar, visible only while a pinch resize runs; textSizeLabel shows the size in points.
   */
  private View bottomBar;

  private TextView textSizeLabel;

  /**
   * Text size in points shown during a pinch. It starts as the font size setting plus 15 and
   * becomes clampSize(fontScale) when the fingers lift; dispatchTouchEvent then stores it back as
   * the setting minus 15.
   */
  private int scrollMode;


  /**
   * Finger spacing at the last applied pinch step; handleZoom grows the size by a tenth of the
   * spacing change since this value.
   */
  private float pinchDistance;

  /**
   * Full-screen helper made in onCreate or reopen: hideReadPanel applies the full-screen setting
   * through it and showComment shows it.
   */
  DialogHelper commonConfig;

  /**
   * Brightness controller made in onCreate or reopen; the back and menu keys and onPause hide it
   * while it shows, and onDestroy releases it.
   */
  BrightnessController bottomPanel;

  /**
   * Page-turn controller made in onCreate or reopen; stopAutoTurn and stopAutoScroll drive it, and
   * reopen stops and drops it.
   */
  PageTurnController autoScroller;

  boolean isLoading;

  /**
   * Sliding drawer that holds the comment layout; showComment makes it visible and hideReadPanel
   * hides it unless it is open or being moved.
   */
  CustomDrawer drawer;

  /**
   * Container in the drawer; showComment removes the old comment layout and inflates a fresh one
   * into it each time.
   */
  LinearLayout bottomPanel2;

  View commentView;

  /**
   * Reward and comment panels: the back key closes them in that order before closing the drawer,
   * and results 888, 999 and 777 put them online after a login.
   */
  ReadPanelController commentPanel;


  /**
   * Split-service binder: unbindChapterService calls unbindService only when it is set, and
   * chapter moves call stop() on it before loading another chapter.
   */
  SplitBinder chapterService;

  /**
   * Image added at the top by initialize for some books, with view id 1902.
   */
  ImageView adImage;


  /**
   * Popup whose dismissal ends selection mode; the menu, back and volume keys close it first.
   */
  PopupWindow menuPopup;

  /**
   * Popup whose dismissal cancels the running search and clears its result; a pinch closes it too.
   */
  PopupWindow catalogPopup;

  /**
   * Popup whose dismissal ends selection and note editing and drops favoriteItem; a saved new note
   * also closes it.
   */
  PopupWindow settingPopup;


  /**
   * Loading dialog dismissed in onDestroy.
   */
  private AppDialog loadingDialog;


  /**
   * Page-history buttons: each is enabled when the history can move that way and marked selected
   * when it cannot (showProgressPanel, updateTurnButtons).
   */
  TextView forwardButton;

  TextView backwardButton;



  /**
   * Second auto-turn flag, set from the key_auto_scroll extra or restored state and by
   * startLoadingThread. Together with autoScroll it counts as a running turn for stopAutoTurn,
   * isPinchGesture, the key handler and onSaveInstanceState.
   */
  public boolean autoScrolling;


  /**
   * Finger spacing when the second finger went down; handleZoom applies steps only once the
   * spacing differs from it by more than 3 px.
   */
  private float lastPinchDistance;

  /**
   * Pager of the end panel, with tab 0 for recommendations and tab 1 for unfinished books (see
   * updateEndTabs).
   */
  PagedView pagedView;

	/**
	 * Top gallery of recommended books, filled by showTopGallery from topGalleryItems;
	 * galleryPanel holds a second gallery that showPanelGallery fills from panelGalleryItems. Each
	 * adapter is made once and receives new items on every call.
	 */
	LeftLockedGallery topGallery;
	View galleryPanel;
	LeftLockedGallery panelGallery;
	ArrayList topGalleryItems = null;
	RecommendAdapter topGalleryAdapter = null;
	ArrayList panelGalleryItems = null;
	UnfinishAdapter panelGalleryAdapter = null;





  /**
   * Progress controller made in onCreate; it is refreshed when the jump panel or the end panel
   * opens, and it is told about style, speed and skin changes.
   */
  ProgressController chapterLoader;

  /**
   * Reading recorder: message 9999 updates it and message 9998 saves it 5 s later; onDestroy
   * closes it.
   */
  private ReadRecorder bookInfoStore;

  /**
   * Listening mode from the key_auto_playbook extra, or from its bookshop variant when that is
   * set. It is forced to 0 on a restore unless restorePlaybook is set. Value 2 uncovers the black
   * layer, and any non-zero value sets autoPlaying.
   */
  public int autoPlaybook;
  
  /**
   * Book id from the bookID extra or from column 11 of the history row; showAppraiseDialog and
   * openChapterList pass it on.
   */
  public String bookId;
  
  // PandaReaderLib
  BookSource bookSource = null;

  // parsing and drawing text
  TextDraw textDraw = null;

  /**
   * Bottom bar with title and progress. setupStatePanel rebuilds it with view id 1, and
   * addTextView's rule for turn mode 0 ends the text above id 1, so the text sits above this bar.
   */
  StatePanelView statePanel = null;

  /**
   * scrollOffset and scrollPosition hold a place as TextDraw reports it: a location plus an offset
   * inside it. Each turn mode has its own getters. The pair is captured by showProgressPanel,
   * onPause, a pinch and onSaveInstanceState, and is handed back through setLocation or jumpTo
   * after a relayout.
   */
  int scrollOffset = 0;

  long scrollPosition = 0;

  /**
   * Set by startLoadingThread and cleared by stopAutoTurn and onPause. While it is set,
   * stopAutoScroll leaves the controller alone, and a forward jump in showJumpPanel goes straight
   * to the next chapter.
   */
  volatile boolean autoScroll = false;

  /**
   * Seek bar of the jump panel, bound in onResume and set to the percent times ten (31.25 % gives
   * 313).
   */
  SeekBar progressBar = null;

  /**
   * Input of the jump dialog; its soft keyboard is hidden on a pending reset and in onDestroy.
   */
  EditText jumpInput = null;

  /**
   * Percent text beside the seek bar, for example "31.25%".
   */
  TextView jumpHint = null;

  AppDialog jumpDialog = null;

  /**
   * Bookshelf helper, opened and closed around each single use.
   */
  BookShelfSync cacheHelper = new BookShelfSync();

  /**
   * The jump panel (R.id.jump_panel, bound in onResume). showProgressPanel shows it and
   * hidePagingSetting hides it. While it is visible it blocks pinches, and the back and menu keys
   * close it.
   */
  View brightnessView = null;

  /**
   * Bottom menu (R.id.tool) shown by showComment. While it is visible, the volume and D-pad keys
   * do not turn pages.
   */
  View bottomMenu = null;

  /**
   * Top toolbar (R.id.tool_top) holding the bookmark button, whose icon follows hasFavorite.
   */
  View bookmarkToolbar = null;

  /**
   * Search bar (R.id.search_panel). While it is not gone it blocks pinches, and hideHintBar also
   * drops the search data.
   */
  View chapterPanel = null;

  /**
   * Search start button; it stays disabled from startSearch until handleMessage re-enables it.
   */
  Button searchButton = null;

  /**
   * Search keyword field; hideInputKeyboard takes focus away from it.
   */
  EditText focusInput = null;

  /**
   * Reading percent with two decimals, set when the jump panel opens; lastPosition copies it and
   * falls back to -1 when the panel closes.
   */
  float progressPercent = 0;

  float lastPosition = -1;

  private Animation showAnimation = null;

  private Animation hideAnimation = null;

  /**
   * Next or previous file, depending on which jump hint showJumpPanel filled last.
   */
  File bookFile = null;

  /**
   * Cleared while seekToPercent waits for TextDraw, so that a second seek arriving during the wait
   * returns at once.
   */
  boolean isBookmarkEnabled = true;

  float pageRatio = 0;

  /**
   * Previous-chapter and next-chapter jump hints. The show and hide methods check their
   * visibility, and keys are routed to them first while they show. Both are bound in initialize.
   */
  private View hintHeadView = null;

  private View hintEndView = null;

  /**
   * Name of the neighbouring archive entry shown in a jump hint, or null past either end.
   */
  String bookPath = null;

  /**
   * True until initialize finishes. While it is true, keys are swallowed, pinches cannot start and
   * the place is not saved.
   */
  boolean firstTouch = true;

  /**
   * True while a search runs; message 104 cancels the search only when this is set.
   */
  boolean busy = false;

  /**
   * Chapter name, also passed to TextDraw as the search text when message 102 reports a hit;
   * releaseBookData and message 104 null it.
   */
  String chapterName = null;

  /**
   * Parser released by releaseBookData and dropped in onDestroy.
   */
  com.nd.android.pandareaderlib.book.ReaderSession bookParser = null;

  /**
   * Set when showJumpPanel opens a hint, so that a second hint cannot open until resetJumpState
   * clears it.
   */
  boolean chapterLoading = false;


  boolean isNightMode = false;

  boolean isAutoFlip = false;

  /**
   * Whether smart chapter splitting applies to this book; initialize sets it from the setting and
   * the file type, and bindChapterService acts only when it is set.
   */
  private boolean isLandscape = false;

  /**
   * Book whose comments were last asked for, kept so that a successful login can open the same
   * comments.
   */
  private Book book = null;

  /**
   * Set when result 231 returns from the chapter list.
   */
  private boolean isChapterListShown = false;

  private boolean chapterChanged = false;

  
  /**
   * Cleared by clearSeeking.
   */
  boolean isSeeking = false;

  /**
   * Time of the last volume-key turn; a new turn needs more than 500 ms since then.
   */
  long lastReadTime = 0;

  private boolean isVolumeKeyPaging = false;

  boolean isMenuVisible = false;

  /**
   * Set by trackball events and cleared by the back key.
   */
  private boolean trackballUsed = false;

  /**
   * Saved instance state from onCreate. initialize takes offset, index and actualoffset from it,
   * and result 989 writes a new place into it while no TextDraw exists.
   */
  private Bundle pendingBundle = null;

  /**
   * Copy of the static savedState taken in onCreate; initialize uses it once, only if it matches
   * the book, and then nulls it.
   */
  private Bundle lastBundle = null;

  long startPosition = 0L;

  StringBuffer pendingText = null;

  int bufferOffset = 0;

  /**
   * Checked item of the scroll-style dialog: the stored style in turn mode 0, 0 otherwise.
   */
  int scrollStyle = 0;

  int lastJumpIndex = -1;

  /**
   * Value 2 while a pinch resize runs, 0 otherwise; dispatchTouchEvent returns true only during a
   * resize.
   */
  int fontSizeIndex = 0;

  /**
   * Size in points during a pinch, -1 outside one; handleZoom holds it at 8 or more.
   */
  private float fontScale = -1;

  private int lineSpacing = 0;

  /**
   * Set when a pinch changed the text size; onPause then runs FileDeleter on the storage path and
   * clears the flag.
   */
  private boolean isFavoriteChecked = false;

  /**
   * When set, onResume restores the unselected bookmark icon if no bookmark covers the page.
   */
  boolean isOrientationLocked = false;


  private boolean isDrawing = false;

  /**
   * One lazily made instance that all ten bottom menu items share: match parent in both
   * dimensions, weight 1, so the items split the width equally.
   */
  private LinearLayout.LayoutParams weightedLayout = null;

  /**
   * Set when orientation was switched for auto read or listening. onResume then skips its
   * orientation handling, and onSaveInstanceState keeps the flag as isListenScreen.
   */
  boolean listenScreen = false;

  /**
   * Auto reader, created on first use by showMenu or startAutoRead with pageListener2; many key
   * and touch paths defer to it while it is active or running.
   */
  AutoReadController autoReader = null;

  private int hintType = 2;

  /**
   * Jump state from the key_jump_state extra. initialize starts at location -1 for -1 and at the
   * very start for -2, and a non-zero value turns off the opening transition.
   */
  public int brightnessLevel = 0;

  
  int pageCount = 0;

  /**
   * Network flag. Case 4 of handleMessage locks on it. While it is false, the volume keys are
   * consumed without turning, and keys other than volume stop listening.
   */
  Boolean hasNetwork = Boolean.valueOf(false);

  String chapterTitle = null;

  String bookTitle = null;

  ArrayList bookmarks = null;

  /**
   * Chapter adapter whose covers are recycled in onDestroy.
   */
  UnfinishAdapter chapterAdapter = null;


  /**
   * Split task cancelled in onDestroy.
   */
  SplitTask bookSource2 = null;

  boolean isPaused = false;

  /**
   * End-of-book panel, inflated from its stub on first use by showEndRecommend. While it is
   * visible it blocks pinches, and the menu and back keys hide it.
   */
  View endRecommendView = null;

  /**
   * Arguments of a chapter advance held back while the turn animation plays; the next
   * advanceChapter call takes its arguments from here.
   */
  PendingTurn pageView = null;

  
  long chapterStart = 0;

  /**
   * Screen width and height in pixels (cursorStart and cursorEnd), set in onCreate and passed to
   * every TextDraw.
   */
  private int cursorStart = -1;

  private int cursorEnd = -1;

  /**
   * Set while the reader was opened to listen; touches are swallowed and the menu key is consumed
   * while it is set.
   */
  boolean autoPlaying = false;

  /**
   * While set, onPause does not save the reading progress.
   */
  boolean isSyncing = false;

  /**
   * Set by requestExit so that onDestroy clears the page cache.
   */
  private boolean clearCacheOnExit = false;


  // 该 ServiceConnection 用于监控该 Activity 与 SmartSplitChapter 服务之间的连接.
  // 当两者绑定时, onServiceConnected会被调用
  ServiceConnection serviceConnection = new ReaderServiceConnection(this);


  SplitCallback readerListener = new SplitCallbackImpl(this);

  /**
   * Same handler as uiHandler; messages 9999 and 9998 update and then save the reading record (see
   * handleMessage).
   */
  Handler mainHandler = uiHandler;

  private View.OnClickListener forwardClickListener = new ForwardClickListener(this);


  private View.OnClickListener backwardClickListener = new ProgressSyncClickListener(this);


  /**
   * Page handler; onPause removes its pending message 114.
   */
  Handler pageHandler = new SeekHandler(this);


  /**
   * Receives message 0 50 ms after the back key on one device model, in place of requestExit.
   */
  Handler chapterHandler = new RefreshHandler(this);


  View.OnClickListener menuClickListener = new MenuClickListener(this);


  /**
   * Receiver for media-mounted and screen on/off broadcasts, registered in onCreate and
   * unregistered in onDestroy.
   */
  private final BroadcastReceiver mediaReceiver = new ScreenReceiver(this);


  /**
   * Receives message 1 to send the bookshop share text and message 2 to send the other share text
   * after a note is saved.
   */
  private Handler shareHandler = new NoteShareHandler(this);


  int smallStep = 3;


  int largeStep = 30;


  /**
   * Listener of progressBar, attached in onResume.
   */
  private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeListener(this);


  Handler seekHandler = new SeekHandlerImpl(this);


  TextWatcher inputWatcher = new InputWatcher(this);


  private View.OnClickListener searchClickListener = new SearchClickListener(this);


  private View.OnClickListener bookmarkClickListener = new BookmarkClickListener(this);




  private View.OnClickListener brightnessClickListener = new BrightnessClickListener(this);




  /**
   * Direction of the neighbour-chapter request in showJumpPanel: true asks for the next chapter,
   * false for the previous.
   */
  boolean isFirstDraw = false;


  private View.OnClickListener backClickListener = new OnlineAccessClickListener(this);


  /**
   * One listener shared by all ten bottom menu items.
   */
  private View.OnClickListener favoriteClickListener = new MenuItemClickListener(this);


  public Handler drawHandler2 = new DrawHandler2Impl(this);


  Handler parseHandler = new ParseHandler(this);


  /**
   * Tick handler of the state panel.
   */
  private Handler autoFlipHandler = new AutoFlipHandler(this);


  /**
   * showComment refuses to open while this handler has message 0 pending.
   */
  Handler commentHandler = new Handler();

  Handler downloadHandler = new DownloadHandler(this);




  /**
   * Draw handler given to TextDraw; onDestroy removes its message 0.
   */
  private Handler drawHandler = new ListenHandler(this);


  /**
   * Error handler given to TextDraw.
   */
  Handler errorHandler = new ErrorHandler(this);


  /**
   * Listener set on the state panel, on the end panel's main area and on the search bar.
   */
  private View.OnTouchListener panelTouchListener = new TouchConsumeListener(this);


  /**
   * Load handler given to TextDraw. Message 1 reloads after result 5698, message 2 loads another
   * book after result 231, and messages 106 to 108 go out when a pinch starts.
   */
  Handler loadHandler = new LoadHandler(this);

  Handler chapterHandler2 = uiHandler;

  Handler jumpHandler = new JumpHandler(this);


  private VisibilityListener commonListener = new BrightnessVisibilityListener(this);


  private DialogHelperListener commonCallback = new DialogHelperCallback(this);

  /**
   * Receives the delayed gallery redraws that refreshGalleryLater schedules.
   */
  private Handler refreshHandler = new RefreshHandlerImpl(this);




  private PageTurnListener commonObserver = new PageTurnCallback(this);


  /**
   * Auto-page handler; its message 0 is removed on state save and in onDestroy.
   */
  Handler autoPageHandler = new AutoPageHandler(this);






  /**
   * Read listener given to every AutoReadController made here; startAutoRead marks it for auto
   * read when TextDraw is already running.
   */
  ReadListener pageListener2 = new ReadListenerImpl(this);


  /**
   * Page listener of the end panel's pager.
   */
  private PageListener pageListener = new PageListenerImpl(this);


  /**
   * Drops the parser and the search state that depends on it (keyword, pending text, busy flag,
   * highlighted result) and redraws. It does nothing when no parser is held, so a second call has
   * no effect.
   */
  final void releaseBookData() {
    if (bookParser != null) {
      bookParser.release();
      bookParser = null;
      chapterName = null;
      pendingText = null;
      busy = false;
      textDraw.clearSearchResult();
      textDraw.invalidate();
      textDraw.invalidate();
    }
  }


  /**
   * Starts a text search on SearchThread. The button stays disabled and TextDraw stays in
   * searching mode until handleMessage re-enables the button on a hit (102), on the end of the
   * book (103) or on a cancel while busy (104).
   */
  static void startSearch(TextViewerActivity activity) {
    activity.searchButton.setEnabled(false);
    activity.showWaiting(false, 0);
    if (activity.textDraw != null) {
      activity.textDraw.setSearching(true);
    }
    new SearchThread(activity).start();
  }


  /**
   * Only marks TextDraw as needing an update; nothing is redrawn here.
   */
  final void applyTextDrawUpdate() {
    textDraw.setNeedsUpdate(true);
  }


  /**
   * Hides the search field's soft keyboard and moves focus to the view_focus placeholder, using
   * requestFocusFromTouch as well so focus also moves in touch mode. It then clears the field's
   * focus and tells TextDraw input is no longer focused. It does nothing when the field is missing
   * or not focusable.
   */
  static void hideInputKeyboard(TextViewerActivity activity) {
    if (activity.focusInput != null && activity.focusInput.isFocusable()) {
      AppUtils.hideSoftInput(activity.focusInput);
      View view = activity.findViewById(R.id.view_focus);
      if (view != null) {
        view.requestFocus();
        view.requestFocusFromTouch();
      }
      activity.focusInput.clearFocus();
      if (activity.textDraw != null) {
        activity.textDraw.setInputFocused(false);
      }
    }
  }


  /**
   * Shows the previous-chapter hint and returns at once if it is already visible, so the 70 dp
   * slide is never applied twice. Its two buttons are enabled only while it shows.
   */
  final void showJumpTop() {
	  if(hintHeadView.getVisibility() == View.VISIBLE)
		  return;
	  hintHeadView.setVisibility(View.VISIBLE);
	  findViewById(R.id.jumpother_head).setEnabled(true);
	  findViewById(R.id.jumpi_head).setEnabled(true);
	  Animation hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.show_jump_top_anim);
	  
	  // Text and state panel slide down by 70 dp (140 px at density 2) in 300 ms; fillAfter keeps
	  // them there until hideJumpTop runs the slide back.
	  TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				70 * SettingManager.getDensity());
		animation.setDuration(300);
		animation.setFillAfter(true);
		statePanel.startAnimation(animation);
		textDraw.startAnimation(animation);
	  hintHeadView.startAnimation(hideTopAnim);
  }

  
  /**
   * Reverse of showJumpTop; it returns when the hint is missing or already hidden. The hint goes
   * GONE before its hide animation starts, and the same 300 ms slide moves the text and state
   * panel from 70 dp back to 0.
   */
  final void hideJumpTop() {
	  if(hintHeadView == null || hintHeadView.getVisibility() != View.VISIBLE)
		  return;
	  Animation hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
	  TranslateAnimation animation = new TranslateAnimation(0, 0, 70 * SettingManager.getDensity(),
				 0);
	  animation.setDuration(300);
	  animation.setFillAfter(true);	    
      hintHeadView.setVisibility(View.GONE);
	  findViewById(R.id.jumpother_head).setEnabled(false);
	  findViewById(R.id.jumpi_head).setEnabled(false);
	  hintHeadView.startAnimation(hideTopAnim);
	  textDraw.startAnimation(animation);
	  statePanel.startAnimation(animation);
	  animation.setAnimationListener(new PageSlideAnimationListener(this));
  }

  
  /**
   * Clears the chapterLoading flag set by showJumpPanel and opens the end panel on the page its
   * pager is on (-1).
   */
  final void resetJumpState() {
	  chapterLoading = false;
	  showEndRecommend(-1);
  }

  
  /**
   * Shows the next-chapter hint unless it already shows; as with the top hint, its two buttons are
   * enabled only while it is visible.
   */
  final void showJumpBottom() {
	  if (hintEndView.getVisibility() == View.VISIBLE)
		  return;
	  hintEndView.setVisibility(View.VISIBLE);
	  findViewById(R.id.jumpother_end).setEnabled(true);
	  findViewById(R.id.jumpi_end).setEnabled(true);
	  // The bottom hint slides in while the text and state panel fade back a little; fillAfter
	  // keeps them so until hideJumpBottom runs the reverse.
	  Animation showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.show_jump_bottom_anim);
	  Animation dimAnim = AnimationUtils.loadAnimation(this, R.anim.show_jump_bottom_text_anim);
	  dimAnim.setFillAfter(true);
	  hintEndView.startAnimation(showBottomAnim);
	  textDraw.startAnimation(dimAnim);
	  statePanel.startAnimation(dimAnim);
  }

  final void hideJumpBottom() {
	  // Runs only while the hint is visible. The hint goes GONE and its buttons are disabled
	  // first, then text and state panel play the restoring animation with fillAfter so they keep
	  // its end state.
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



  
  /**
   * Line count of the auto reader, or 3 when none exists. showComment and showHintBar open only at
   * 3; at 1 or 2, isPinchGesture refuses a pinch and startAutoRead skips its audio check.
   */
  int getLinesPerPage() {
    return autoReader != null ? autoReader.getLineCount() : 3;
  }


  /**
   * Created on first call and reused afterwards, so every menu item gets the same weighted params.
   */
  LinearLayout.LayoutParams getWeightedLayoutParams() {
    if (weightedLayout == null) {
      weightedLayout = new LinearLayout.LayoutParams(-1, -1);
      weightedLayout.weight = 1.0f;
    }
    return weightedLayout;
  }


  /**
   * Lays the text out again and redraws the text and the state panel; most jumps call it after
   * moving TextDraw.
   */
  final void refreshPages() {
    textDraw.reload();
    textDraw.invalidate();
    statePanel.invalidate();
  }

  static void requestReadStateUpdate(TextViewerActivity activity) {
    // The reading record is updated now and saved a little later (message 9999).
    activity.mainHandler.sendEmptyMessage(9999);
  }

  /**
   * True when TextDraw exists and reports that it is not busy.
   */
  final boolean isTextDrawReady() {
    return textDraw != null && !(textDraw.isBusy());
  }


  /**
   * Text that names the book, used as the rating summary for txt books.
   */
  final String getBookTitle() {
    cacheHelper.open(this);
    String bookTitle;
    // Book types other than 2 take the name from the path: the text between the last '/' (47) and
    // the last '.' (46), so /sdcard/books/novel.txt gives novel. A sourceUrl without a dot is used
    // whole.
    if (cacheHelper.getBookType(filePath, sourceUrl) != 2) {
      cacheHelper.close();
      if (sourceUrl == null) {
        bookTitle = filePath.substring(filePath.lastIndexOf(47) + 1, filePath.lastIndexOf(46));
      } else if (sourceUrl.lastIndexOf(46) > 0) {
        bookTitle = sourceUrl.substring(sourceUrl.lastIndexOf(47) + 1, sourceUrl.lastIndexOf(46));
      } else {
        bookTitle = sourceUrl;
      }
    }
    else {
      // Type 2 books list their chapter table instead: column 1 of up to five rows, each followed
      // by CR LF.
      Cursor rs = cacheHelper.queryChapters(filePath, sourceUrl);
      if (rs != null && rs.getCount() > 0) {
        // With ten or more rows every other row is taken, because each name is followed by two
        // moveToNext calls: twelve rows C1..C12 give C1, C3, C5, C7, C9. With fewer rows the first
        // five rows are taken in order, stopping early when the rows run out.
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
      // No chapter rows: the name falls back to the one taken from the path.
      rs.close();
      cacheHelper.close();
      if (sourceUrl == null)
        bookTitle = filePath.substring(filePath.lastIndexOf(47) + 1, filePath.lastIndexOf(46));
      else {
        bookTitle = sourceUrl.substring(sourceUrl.lastIndexOf(47) + 1, sourceUrl.lastIndexOf(46));
      }
    }
    return bookTitle;
  }


  /**
   * Asks the connectivity service for the active network; the result is false when there is none
   * or it is not available.
   */
  final Boolean isNetworkAvailable() {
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


  /**
   * Offers the scroll styles for the current turn mode. Mode 0 offers all three (pixels, lines,
   * page), checked at the stored style; other modes offer only by-page, checked at index 0.
   */
  static void showScrollStyleDialog(TextViewerActivity activity) {
    String[] items;
    if (activity.settings.getTurnPageMode() == 0) {
      activity.scrollStyle = activity.settings.getScrollStyle();
      items = new String[]{activity.resources.getString(R.string.otherSetting_label_scrollByPels),
          activity.resources.getString(R.string.otherSetting_label_scrollByLine),
          activity.resources.getString(R.string.otherSetting_label_scrollByPage)};
    } else {
      activity.scrollStyle = 0;
      items = new String[]{activity.resources.getString(R.string.otherSetting_label_scrollByPage)};
    }
    new android.app.AlertDialog.Builder(activity)
        .setTitle(R.string.otherSetting_label_scrollStyle)
        .setSingleChoiceItems(items, activity.scrollStyle, new ChoiceSelectListener(activity))
        .setPositiveButton(R.string.common_button_confirm, new ConfirmSettingListener(activity))
        .setNegativeButton(R.string.common_button_cancel, new CancelDialogListener(activity)).create().show();
  }


  /**
   * Tells whether a bookmark covers the visible text. The four bounds come from the scroll getters
   * in turn mode 0 and from the page getters otherwise, and the percent and chapter percent are
   * truncated to whole numbers. Any matching row gives true. An exception is logged and gives
   * false, and the cursor and DAO are closed in every case.
   */
  final boolean hasFavorite() {
    Cursor cursor = null;
    long startPos, endPos;
    int startIndex, endIndex;
    startPos  = (settings.getTurnPageMode() == 0) ? this.textDraw.getScrollLocation() : textDraw.getPageLocation();
    startIndex = (settings.getTurnPageMode() == 0) ? this.textDraw.getScrollOffset() : textDraw.getPageOffset();
    endPos = (settings.getTurnPageMode() == 0) ? this.textDraw.getScrollEndLocation() : textDraw.getPageEndLocation();
    endIndex  = (settings.getTurnPageMode() == 0) ? this.textDraw.getScrollEndOffset() : textDraw.getPageEndOffset();
    
    final int delta = (int)textDraw.getPercent();
    final int offset = (int)textDraw.getChapterPercent();
    BookMarkDao favorite = new BookMarkDao();
    favorite.open();
    try {
      // Online chapters are matched by a MagazineKeyParser key built from the magazine id, chapter
      // index, start place and magazine name, rather than by file path.
      if (isOnlineChapter) {
          String chapterName = getIntent().getStringExtra("magazineName");
          long chapterId = getIntent().getLongExtra("magazineId", -1);          
          int chapterIndex = getIntent().getIntExtra("chapter_index",0);
          settings.getTurnPageMode();
          cursor = favorite.queryBookmark(MagazineKeyParser.buildKey(chapterId, chapterIndex, startPos, startIndex, chapterName), String.valueOf(chapterId),
        		  getIntent().getStringExtra("key_primeval_url"), chapterIndex, sourceUrl, startPos, startIndex, endPos, endIndex, delta, offset);
      } else {
          String localPath = getIntent().getStringExtra("key_primeval_url");          
          cursor = favorite.queryBookmark(filePath, parseBookId(localPath), localPath, sourceType, sourceUrl, startPos, startIndex, endPos, endIndex, delta, offset);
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


  /**
   * Adds a bookmark for the visible text, with the same bounds and key as hasFavorite, and returns
   * the DAO's result. An exception is logged and gives false. The finally block closes the DAO
   * after either return.
   */
  final boolean insertFavorite() {    
    long startPos, endPos;
    int startIndex, endIndex;
    startPos  = (settings.getTurnPageMode() == 0) ? this.textDraw.getScrollLocation() : textDraw.getPageLocation();
    startIndex = (settings.getTurnPageMode() == 0) ? this.textDraw.getScrollOffset() : textDraw.getPageOffset();
    endPos = (settings.getTurnPageMode() == 0) ? this.textDraw.getScrollEndLocation() : textDraw.getPageEndLocation();
    endIndex  = (settings.getTurnPageMode() == 0) ? this.textDraw.getScrollEndOffset() : textDraw.getPageEndOffset();
    
    final int delta = (int)textDraw.getPercent();
    final int offset = (int)textDraw.getChapterPercent();
    BookMarkDao favorite = new BookMarkDao();
    favorite.open();
    try {
        if (isOnlineChapter) {
          String chapterName = getIntent().getStringExtra("magazineName");
          long chapterId = getIntent().getLongExtra("magazineId", -1);          
          int chapterIndex = getIntent().getIntExtra("chapter_index",0);
          settings.getTurnPageMode();
          return favorite.insertBookmark(MagazineKeyParser.buildKey(chapterId, chapterIndex, startPos, startIndex, chapterName), String.valueOf(chapterId),
        		  getIntent().getStringExtra("key_primeval_url"), chapterIndex, sourceUrl, startPos, startIndex, endPos, endIndex, delta, offset);
        } else {
            String localPath = getIntent().getStringExtra("key_primeval_url");
            return favorite.insertBookmark(filePath, parseBookId(localPath), localPath, chapterIndex, sourceUrl, startPos, startIndex, endPos, endIndex, delta, offset);
        }
    } catch (Exception localException) {
      Logger.trace();
    } finally {
      favorite.close();
    }
    return false;
  }


  /** Removes the bookmarks on the page on screen; true when one was removed. */
  final boolean deleteFavorite() {
    // The visible page's bounds are read with the page getters, and both percent arguments are 0.
    long startPos = textDraw.getPageLocation();
    int startIndex = textDraw.getPageOffset();
    long endPos = textDraw.getPageEndLocation();
    int endIndex = textDraw.getPageEndOffset();
    BookMarkDao favorite = new BookMarkDao();
    favorite.open();
    Cursor cursor = null;
    boolean deleted = false;
    try {
      cursor = favorite.queryBookmark(filePath, null, null, sourceType, sourceUrl, startPos, startIndex, endPos, endIndex, 0, 0);
      // Every matching row is deleted by its _id. The OR keeps the result true once any delete
      // succeeds; a failing query or delete is logged and the result gathered so far is returned.
      while (cursor != null && cursor.moveToNext()) {
        deleted |= favorite.deleteBookMark(filePath, cursor.getInt(cursor.getColumnIndex("_id")), null, 0, 0, 0);
      }
    } catch (Exception e) {
      Logger.error(e);
    } finally {
      BookMarkDao.closeCursor(cursor);
      favorite.close();
    }
    return deleted;
  }

  /**
   * Selected bookmark icon, shown when hasFavorite finds a bookmark on the page.
   */
  final void setBookmarkSelected() {
    ((ImageButton)this.bookmarkToolbar.findViewById(R.id.txt_bookmark)).setImageResource(R.drawable.btn_txt_bookmark_select);
  }


  /**
   * Unselected icon, taken from theme resources for day or night mode.
   */
  final void setBookmarkNormal() {
    ((ImageButton)this.bookmarkToolbar.findViewById(R.id.txt_bookmark)).setImageResource(ThemeResources.getThemeResourceId("drawable", "menu_top_bookmark_selector", 0, SettingManager.getInstance().isDayMode()));
  }


	public static boolean firstLaunch = true;

	/**
	 * Fraction of the book length (0 to 1) last asked for by seekToPercent.
	 */
	float seekPercent = 0;


	/**
	 * Base delay for computeScrollParams, which stretches it with the speed percent: speed 50
	 * gives 30 × 1.5 = 45.
	 */
	int baseScrollTime = 30;// 基本滚动时间延迟


	/**
	 * Opens the jump panel and fills it from the current place; the place is stored in
	 * scrollPosition/scrollOffset for turn mode 0 or 1.
	 */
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
		try {
			switch (activity.settings.getTurnPageMode()) {
			case 0:
				activity.scrollPosition = activity.textDraw.getScrollLocation();
				activity.scrollOffset = activity.textDraw.getScrollOffset();
				break;
			case 1:
				activity.scrollPosition = activity.textDraw
						.getPageLocation();
				activity.scrollOffset = activity.textDraw
						.getPageOffset();
				break;
			default:
				break;
			}
			// Percent read = current position / book length × 100, rounded to two decimals.
			// Position 25000 of 80000 gives 31.25, and the seek bar then gets round(312.5) = 313.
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
			// Each history button is enabled when the history allows that move and marked selected
			// when it does not.
			activity.forwardButton.setEnabled(activity.textDraw.getPageHistory()
					.canGoForward());
			activity.forwardButton.setSelected(!activity.textDraw
					.getPageHistory().canGoForward());
			activity.backwardButton.setEnabled(activity.textDraw
					.getPageHistory().canGoBack());
			activity.backwardButton.setSelected(!activity.textDraw
					.getPageHistory().canGoBack());
		} catch (IOException e) {
			Logger.error(e);
		}
		// Closes the menu and blocks touches on the text while the panel shows; hidePagingSetting
		// undoes both.
		activity.hideReadPanel(true);
		activity.textDraw.setTouchEnabled(false);
		activity.textDraw.setPagingSettingShowing(true);
	}


	/**
	 * Blocks the calling thread while TextDraw is busy, polling every 100 ms with the waiting
	 * dialog and TextDraw's loading flag on, then turns both off. There is no time limit. Chapter
	 * moves call it before they change chapter.
	 */
	final void awaitPageRender() {
		while (textDraw != null && textDraw.isBusy()) {
			showWaiting(0);
			if (textDraw != null) {
				textDraw.setLoading(true);
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		hideWaiting();
		if (textDraw != null) {
			textDraw.setLoading(false);
		}
	}

	/**
	 * Lays the book out again after a settings change. It re-adds the text view for the turn mode,
	 * rebuilds the state panel, empties the page cache and puts TextDraw back at
	 * scrollPosition/scrollOffset, so those fields must hold the place before the call. Errors are
	 * logged, and the paint reset, the setting-flag reset and the redraw still run.
	 */
	static void applyLayoutChange(TextViewerActivity activity) {
		activity.showWaiting(false, 0);
		if (activity.textDraw != null) {
			activity.textDraw.setLoading(true);
		}
		try {
			activity.applyLayoutSettings();
			activity.setupStatePanel();
			PageCache.clear();
			// The current position becomes the actual offset passed to setLocation.
			activity.currentOffset = (int) activity.textDraw
					.getCurrentPosition();
			activity.textDraw.setLocation(activity.scrollPosition,
					activity.scrollOffset, activity.currentOffset);
			activity.textDraw.reload();
		} catch (Exception e) {
			Logger.error(e);
		}
		if (activity.statePanel != null) {
			activity.statePanel.initPaint();
		}
		System.gc();
		activity.settings.setSettingChanged(false);
		activity.textDraw.invalidate();
	}

	/** Places the text view again as the turn mode now set wants it (see addTextView). */
	final void applyLayoutSettings() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.textbrowseview);
		// A view that already has a parent cannot be added again, so the text view is removed
		// before addTextView adds it back with the rules for the new mode.
		layout.removeView(textDraw);
		addTextView(layout);
	}


	/**
	 * Path for the book: primaryPath when it is set, otherwise filePath, but only for epub and
	 * chm; null for anything else.
	 */
	String resolveBookPath() {
		String s = null;
		if (!TextUtils.isEmpty(primaryPath)) {
			s = primaryPath;
		} else if (isFileType(".epub")) {
			s = filePath;
		} else if (isFileType(".chm")) {
			s = filePath;
		}
		return s;

	}


	/**
	 * Undoes the window flag and immersive mode that showMenu set, and hides the listener layer.
	 */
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
		// Closes the bottom menu or top toolbar first if either is visible; the empty branch
		// covers the case where neither is open.
		if ((this.bottomMenu == null || this.bottomMenu.getVisibility() != View.VISIBLE)
				&& (this.bookmarkToolbar == null || this.bookmarkToolbar
						.getVisibility() != View.VISIBLE)) {

		} else {
			hideReadPanel(true);

		}

		// In landscape only the orientation is switched to 0, with listenScreen set so that
		// onResume does not switch it back; nothing else is shown on this call.
		int dis = getResources().getConfiguration().orientation;
		if (dis == Configuration.ORIENTATION_LANDSCAPE) {
			listenScreen = true;
			setScreen(0);
		} else {
			// The auto reader is created once and kept; later calls reuse it.
			if (autoReader == null) {
				autoReader = new AutoReadController(this, textDraw,
						pageListener2);
				autoReader.initialize();

				if (chapterLoader != null) {
					chapterLoader.applyStyle(SettingManager.getInstance()
							.getScrollStyle());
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


	/**
	 * Posts notification 1, which cancelNotification removes; onResume posts it while TextDraw is
	 * running. Its intent brings this activity back with CLEAR_TOP and SINGLE_TOP. The text names
	 * the book from the decoded key_primeval_url, or from the state panel title when that gives no
	 * name. Failures are only logged.
	 */
	final void showListeningNotification() {

		try {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification noti = new Notification(R.drawable.icon,
					getString(R.string.app_name), System.currentTimeMillis());

			Intent notificationIntent = new Intent(this, Class
					.forName("com.nd.android.pandareader.bookread.text.TextViewerActivity"));

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent contentItent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			String bookname = null;
			String andUrl = getIntent().getStringExtra("key_primeval_url");

			if (!TextUtils.isEmpty(andUrl)) {
				bookname = AppUtils.toDisplayName(decodeUrl(andUrl));
			}

			if (TextUtils.isEmpty(bookname)) {
				bookname = this.statePanel.getText();
			}

			noti.setLatestEventInfo(
					this,
					getString(R.string.app_name),
					getString(R.string.hint_listening) + bookname,
					contentItent);
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			manager.notify(1, noti);

		} catch (Exception e) {
			Logger.error(e);
		}
	}


	static void clearSeeking(TextViewerActivity activity) {
		activity.isSeeking = false;
	}


	final void cancelNotification() {
		// Removes notification 1, posted by showListeningNotification.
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
	void bindChapterService() {
		// Acts only when initialize found that smart splitting applies.
		if (isLandscape) {
			try {
				cacheHelper.open(this);
				// 如果书籍已经进行过智能分章,那么不必要启动该 Service
				int status = cacheHelper.queryStatus(getIntent()
						.getStringExtra("absolutePath"),
						getIntent().getStringExtra("chapterName"));

				// Status 1 (SmartSplitChapter's finished split) skips binding. cacheHelper is still
				// released by the finally block on this early return.
				if (status == 1) {
					return;
				}

				// 将書籍的绝对路径以及章节名称相应的信息传给该 Service
				// (SmartSplitChapter) 以便在数据库中查询
				String bookPath = null;
				// HTML books are split from the file TextDraw reads; other books from filePath.
				if (matchesFileEnding(R.array.fileEndingHTML)) {
					bookPath = textDraw.getFilePath();
				} else {
					bookPath = filePath;
				}
				Intent i = new Intent(this, SmartSplitChapter.class);
				Bundle bundle = new Bundle();

				bundle.putString("absolutePath", bookPath);
				bundle.putString("chapterName", chapterName);
				// The service also receives the file's encoding code from BookSource.
				bundle.putInt("code", BookSource.getEncodingCode(bookPath));

				i.putExtras(bundle);
				// start service
				this.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Throwable e) {
				Logger.error(e);
			} finally {
				cacheHelper.close();
			}
		}
	}


	/**
	 * 该方法用于解除当前 Activity与 SmartSplitChapter服务之间绑定
	 */
	final void unbindChapterService() {
		// unbindService runs only once chapterService is set; a failing unbind is logged.
		if (this.chapterService != null) {
			try {
				this.unbindService(serviceConnection);
			} catch (Exception e) {
				Logger.error(e);
			}
		}

	}


	/**
	 * Hides the end panel with a 300 ms animation; the menu and back keys call it while the panel
	 * shows.
	 */
	final void hideHint() {

		this.endRecommendView.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.hide_anim);
		animation.setDuration(300);
		this.endRecommendView.startAnimation(animation);

	}


	/**
	 * Rounds a pinch size and clamps it to 15..60 points: 7.6 gives 15, 23.5 gives 24 and 61.4
	 * gives 60.
	 */
	static int clampSize(float size) {
		int i = Math.round(size);

		if (i > 60) {
			i = 60;
		} else if (i < 15) {
			i = 15;
		}

		return i;
	}


	/**
	 * Reads one value for a key and type from the favorites table: column 8 of the first row,
	 * returned only when the file named in column 0 still exists, otherwise null. The cursor and
	 * DAO are closed before the return.
	 */
	static String queryRecordValue(String key, int type) {
		String res = null;
		FavoriteDao favoriteDao = new FavoriteDao();
		favoriteDao.open();
		Cursor cursor = favoriteDao.query(key, type);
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


	void addTextView(RelativeLayout layout) {

		// TextDraw fills the layout's width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		int mode = settings.getTurnPageMode();

		// Turn mode 0 ends the text above view id 1, which is the id setupStatePanel gives the
		// state panel, so the two do not overlap. Other modes stretch the text down to the
		// parent's bottom.
		if (mode == 0) {
			params.addRule(RelativeLayout.ABOVE, 1);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}


		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		if (textDraw != null) {
			layout.addView(textDraw, params);
			// Turn mode 1 with auto fit sets layer type 1 on the text view.
			if (SettingManager.getInstance().getTurnPageMode() == 1 && SettingManager.getInstance().isAutoFit())
			{
				AppUtils.setLayerType(textDraw, 1);
				
			}
		}

	}


	/**
	 * Jumps to a fraction of the book (0 to 1) chosen on the seek bar.
	 */
	static void seekToPercent(TextViewerActivity activity, float percent) {
		if (activity.textDraw != null) {
			activity.seekPercent = percent;
			// While TextDraw is busy the method waits in 100 ms steps, up to 17 polls.
			// isBookmarkEnabled is false during the wait, so a call arriving meanwhile returns at
			// once.
			if (activity.textDraw.isBusy()) {
				if (!activity.isBookmarkEnabled) {
					return;
				}
				activity.isBookmarkEnabled = false;
				// wait a little while for the page bitmap to be ready
				int i;
				for (i = 0; i <= 16 && activity.textDraw.isBusy(); i++) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						Logger.error(e);
					}
				}
				activity.isBookmarkEnabled = true;
				// If more than 12 polls passed (about 1.3 s) the jump is dropped; after 10 polls
				// it still goes ahead.
				if (i > 12) {
					Logger.debug("Page bitmap init too long ...");
					return;
				}
			}
			activity.isMenuVisible = true;
			long position = 0L;
			try {
				// position = length × fraction; at exactly 1.0 it steps back 40, so length 50000
				// gives 49960, while a position of 40 or less is left as it is. A failing length
				// read leaves position at 0.
				position = (long) (activity.bookSource.getLength() * activity.seekPercent);
				if (activity.seekPercent == 1.0F && position > 40L) {
					position -= 40L;
				}
			} catch (IOException e) {
				Logger.error(e);
			}
			activity.textDraw.jumpTo(position, 0, false, true);
			Logger.debug("jump to" + position + "," + activity.seekPercent);
			activity.refreshPages();
		}
	}

	/** A recommended book's detail page in the shop, chosen by its category (see TopGalleryClickListener). */
	static void openBookDetail(TextViewerActivity activity, NdAppraiseRecommendData.RecommendData item) {
		// The category picks the shop page. The book label gives type 8, which falls to the
		// default bookUrl; magazine gives 6 and cartoon 11, each with its own URL; anything else
		// stays 5, the novel URL. The item id is appended as &id=, and a missing id or category
		// opens nothing.
		String id = item.id;
		String category = item.category;
		if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(id)) {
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
				buffer = new StringBuffer(CommonUtils.buildUrl(AppConfig.novelUrl));
				buffer.append("&id=");
				buffer.append(id);
				break;
			}
			case 6: {
				buffer = new StringBuffer(CommonUtils.buildUrl(AppConfig.magazineUrl));
				buffer.append("&id=");
				buffer.append(id);
				break;
			}
			case 11: {
				buffer = new StringBuffer(CommonUtils.buildUrl(AppConfig.cartoonUrl));
				buffer.append("&id=");
				buffer.append(id);
				break;
			}
			default: {
				buffer = new StringBuffer(CommonUtils.buildUrl(AppConfig.bookUrl));
				buffer.append("&id=");
				buffer.append(id);
				break;
			}
			}
			AppUtils.openUrl(activity, buffer.toString());
		}
	}

	static void fillPosition(TextViewerActivity activity, ReadPosition state) {
		// Turn mode 1 reports the page getters; mode 0 and any other value report the scroll
		// getters. The actual offset is always the current position.
		switch (activity.settings.getTurnPageMode()) {
		case 0:
			state.setOffset(activity.textDraw.getScrollLocation());
			state.setIndex(activity.textDraw.getScrollOffset());
			break;
		case 1:
			state.setOffset(activity.textDraw.getPageLocation());
			state.setIndex(activity.textDraw.getPageOffset());
			break;
		default:
			state.setOffset(activity.textDraw.getScrollLocation());
			state.setIndex(activity.textDraw.getScrollOffset());
			break;
		}
		state.setActualOffset(activity.textDraw.getCurrentPosition());
	}


	static void reloadChapter(TextViewerActivity activity, boolean queue,
			int chap, boolean fromStart) {
		// Same as loadChapter, but with background loading off.
		activity.loadChapterAsync(false, queue, chap, fromStart);
	}


	static void turnToPreviousChapter(TextViewerActivity activity,
			boolean fromStart, boolean queue) {
		// Moves to the previous chapter or entry according to the book's source, after asking for
		// a reading-record update and waiting for rendering to finish.
		int last = -1;
		int first = 0;
		activity.uiHandler.sendEmptyMessage(9999);
		activity.awaitPageRender();
		// Online chapters reopen through NdbType1OnlineActivity with jump state -1 and auto scroll
		// off; a queued move asks for page -1, otherwise page 0.
		if (activity.isOnlineChapter) {
			Intent intent = new Intent(activity.getIntent());
			intent.putExtra("key_auto_scroll", false);
			intent.putExtra("key_jump_state", -1);
			NdbType1OnlineActivity.openChapter(activity, intent, 3,
					queue ? -1 : first);
		} else if (activity.isOnlineBook()
				&& activity.getIntent().getExtras().getString("key_primeval_url") != null
				&& (activity.getIntent().getExtras().getString("key_primeval_url")
						.contains("ndaction:readonline") || activity.getIntent()
						.getExtras().getString("key_primeval_url")
						.contains("ndaction:listenonline"))) {
			activity.gotoPreviousChapter(true, queue);
		} else if (activity.fromSource != null
				&& activity.fromSource.equals("RARBrowser")) {
			if (activity.archiveIndex <= 0) {
				Toast.makeText(activity.getApplicationContext(),
						activity.getString(R.string.first_chapter),
						Toast.LENGTH_SHORT).show();
			} else if (activity.textDraw != null
					&& activity.textDraw.canScrollBack() && queue) {
				activity.textDraw.scrollPage(1);
			} else {
				// archiveIndex and, when entry indexes are kept, chapterIndex step back together
				// so both point at the same entry.
				activity.archiveIndex--;
				if (activity.archiveChapterIndexes != null) {
					activity.chapterIndex = Integer
							.parseInt(activity.archiveChapterIndexes
									.get(activity.archiveIndex));
				}
				activity.entryName = activity.archiveEntries
						.get(activity.archiveIndex);
				activity.openFileAt(activity.compressFilePath, activity.entryName, false, !queue ? 0 : last, 0);
				activity.finish();
			}
		} else if (!activity.isFileType(".umd")
				&& !activity.isFileType(".ndb")) {
			// Separate-file books: a queued move in turn mode 0 first scrolls back a page.
			// Otherwise the split service is stopped and the previous chapter loads with -1 when
			// fromStart is set and -3 when not; TextDraw is reset when the load fails.
			if (activity.settings.getTurnPageMode() == 0 && activity.textDraw != null
					&& activity.textDraw.canScrollBack() && queue) {
				activity.textDraw.scrollPage(1);
			} else {
				AppConstants.onEvent(30);
				activity.unbindChapterService();
				activity.unbindChapterService();
				if (activity.chapterService != null) {
					try {
						activity.chapterService.stop();
					} catch (Exception e) {
						Logger.error(e);
					}
				}
				if (!activity.loadPreviousChapter(!fromStart ? -3 : last)) {
					activity.textDraw.reset();
				} else {
					activity.applyTransition(R.anim.in_from_left);
				}
			}
		} else {
			// umd and ndb: the place is location plus offset, and the chapter table gives the
			// chapter before it (direction 1); -1 means no earlier chapter, so only a toast shows.
			int position;
			if (activity.settings.getTurnPageMode() == 1) {
				position = (int) (activity.textDraw.getPageLocation() + activity.textDraw
						.getPageOffset());
			} else {
				position = (int) (activity.textDraw.getScrollLocation() + activity.textDraw
						.getScrollOffset());
			}
			int target;
			if (activity.isFileType(".umd")) {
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
				activity.refreshPages();
			}
		}
	}

	static void requestChapter(TextViewerActivity activity, boolean first,
			boolean second, int chap, boolean third) {
		activity.advanceChapter(first, second, chap, third);
	}


	/**
	 * Stores a note for an online chapter. The book key is built from 201, the magazine id and the
	 * magazine name. The source type is read from the lower-cased URL: restype=5 gives 0,
	 * readcomic 1, restype=8 2, readmag 3, and anything else -1.
	 */
	void saveFavorite(String name, float progressPercent, int Type,
			long startPosition, long endPosition) {
		FavoriteDao favoriteDao = new FavoriteDao();
		try {
			favoriteDao.open();

			TextDraw draw = this.textDraw;
			float margin = TextDraw.defaultMargin;
			int marginValue = TextDraw.defaultMargin;
			int offset = draw.getPageNumber();

			FavoriteNoteItem favoriteNoteItem = new FavoriteNoteItem();
			String favoridtechapterName = getIntent().getStringExtra(
					"chapterName");
			int fChapterIndex = getIntent().getIntExtra("chapter_index", 0);

			favoriteNoteItem.setBookKey(MagazineKeyParser.buildKey(201,
					getIntent().getLongExtra("magazineId", -1), getIntent().getStringExtra("magazineName")));

			favoriteNoteItem.setChapterIndex(fChapterIndex);
			favoriteNoteItem.setChapterName(favoridtechapterName);

			favoriteNoteItem.setPageOffset(0L);

			favoriteNoteItem.setChapterTitle(name);

			// Stored as percent × 100, truncated: 31.25 is stored as 3125.
			favoriteNoteItem.setPercent((int) (progressPercent * 100));

			favoriteNoteItem.setTimestamp(System.currentTimeMillis());
			favoriteNoteItem.setType(Type);
			favoriteNoteItem.setPageNumber(offset);
			String aUrl = getIntent().getStringExtra("key_primeval_url");
			int s = -1;
			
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
			// Source and device keys come from the item that openNoteEditor registered with
			// ApplicationInit.
			favoriteNoteItem.setSourceKey(ApplicationInit.getFavoriteManager()
					.getSourceKey());
			favoriteNoteItem.setDeviceKey(ApplicationInit.getFavoriteManager()
					.getDeviceKey());
			favoriteDao.insert(favoriteNoteItem);

		} catch (Exception e) {
			// Errors are logged and the DAO is closed either way.
			Logger.error(e);
			return;
		} finally {
			favoriteDao.close();
		}
	}


	final void saveReadingRecord(String name, long pageOffset,
			float progressPercent, int Type, long startPosition,
			long endPosition) {
		// Stores a note for a book read from a file. The note result passes the location as
		// pageOffset and the section offset as Type, and the path becomes the chapter title.
		favoriteDao.open();

		try {
			TextDraw draw = this.textDraw;
			float margin = TextDraw.defaultMargin;
			int marginValue = TextDraw.defaultMargin;
			int offset = draw.getPageNumber();

			FavoriteNoteItem favoriteNoteItem = new FavoriteNoteItem();
			favoriteNoteItem.setBookKey(filePath);
			favoriteNoteItem.setChapterIndex(previousChapterIndex);
			favoriteNoteItem.setPageOffset(pageOffset);
			favoriteNoteItem.setChapterTitle(name);
			favoriteNoteItem.setPercent((int) (progressPercent * 100));
			favoriteNoteItem.setTimestamp(System.currentTimeMillis());
			favoriteNoteItem.setType(Type);
			favoriteNoteItem.setPageNumber(textDraw.getPageNumber());
			favoriteNoteItem.setChapterName(chapterName);

			String aUrl = getIntent().getStringExtra("key_primeval_url");
			int s = -1;
			// The source-type map differs from saveFavorite: readonline or listenonline give 0,
			// readcomic 1, restype=8 or listenbook 2, readmag 3, and anything else -1.
			if (aUrl != null && !aUrl.equals("")) {
				aUrl = aUrl.toLowerCase();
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
			favoriteNoteItem.setNote(ApplicationInit.getFavoriteManager().getNote());

			// Chapter name: text and HTML books use the file name; umd and ndb look up the chapter
			// at Type + pageOffset, loading the ndb table first when needed; other formats keep
			// chapterName.
			if (matchesFileEnding(R.array.fileEndingText)
					|| matchesFileEnding(R.array.fileEndingHTML)) {
				String s2 = filePath.substring(filePath.lastIndexOf('/') + 1);
				favoriteNoteItem.setChapterName(s2);
			} else if (isFileType(".umd")) {
				favoriteNoteItem
						.setChapterName(UMDContents
								.getChapterName(Type + pageOffset));
			} else if (isFileType(".ndb")) {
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

			if (!isOnlineBook() && this.fromSource != null
					&& this.fromSource.equals("chapteractivity")) {

			}
		} catch (Exception e) {
			Logger.error(e);
			return;
		} finally {
			favoriteDao.close();
		}
	}


	/**
	 * Opens the note editor on the passage a long press selected: a new note (8100), or the note
	 * that already covers it (8200). The item is also the note in hand that saveReadingRecord
	 * stores.
	 */
	final void openNoteEditor() {
		int start = textDraw.getSelectionStart();
		int end = textDraw.getSelectionEnd();
		// Without a selection (start below 0) or without a file, no editor opens.
		if (start < 0 || filePath == null) {
			return;
		}
		FavoriteNoteItem item = new FavoriteNoteItem();
		item.setStartPosition(start);
		item.setEndPosition(end);
		item.setSourceKey(filePath);
		item.setDeviceKey(ApplicationInit.imei == null ? "" : ApplicationInit.imei);
		// 8100 opens a new note; it becomes 8200 when an existing note of the chapter overlaps the
		// selection.
		int requestCode = 8100;
		favoriteDao.open();
		try {
			Cursor cursor = favoriteDao.queryNotes(filePath, textDraw.getChapterIndex());
			while (cursor.moveToNext()) {
				// Overlap test on half-open ranges: a note 100–200 overlaps a selection 150–180
				// but not one that starts at 200. The first overlapping note wins, and its bounds,
				// text and keys replace the selection's.
				if (cursor.getLong(0) < end && cursor.getLong(1) > start) {
					item.setStartPosition(cursor.getLong(0));
					item.setEndPosition(cursor.getLong(1));
					item.setNote(cursor.getString(2));
					item.setSourceKey(cursor.getString(3));
					item.setDeviceKey(cursor.getString(4));
					requestCode = 8200;
					break;
				}
			}
			cursor.close();
		} finally {
			favoriteDao.close();
		}
		// onActivityResult reads favoriteItem back after the editor returns, and saveReadingRecord
		// reads the copy held by ApplicationInit.
		favoriteItem = item;
		ApplicationInit.setFavoriteManager(item);
		Intent intent = new Intent(this, NoteEditActivity.class);
		intent.putExtra("content", textDraw.getSelectedText());
		intent.putExtra("note", item.getNote());
		startActivityForResult(intent, requestCode);
	}


	void loadChapter(boolean queue, int chap, boolean fromStart) {
		loadChapterAsync(true, queue, chap, fromStart);
	}


	void gotoPreviousChapter(boolean fromStart, boolean queue) {

		// previousChapterIndex keeps the old index. Below 0, chapterIndex is restored and TextDraw
		// reset with a first-chapter toast; otherwise ChapterPrefetchThread loads the chapter.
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

	/**
	 * Rating dialog made by showAppraiseDialog and dropped by clearAppraiseDialog.
	 */
	AppraiseDialog appraiseDialog;




	boolean dialogShowing = false;

	/**
	 * Height cached by getNoteButtonHeight; -1 until it is first computed.
	 */
	int noteButtonHeight = -1;





	boolean needRefresh = false;

	int scrollInterval = 30;


	void advanceChapter(boolean autoExit, boolean hideSys_, int state, boolean transition) {
		// Moves to the next chapter or entry according to the book's source. It first asks for a
		// reading-record update, stops a running auto turn and waits for rendering to finish.
		uiHandler.sendEmptyMessage(9999);
		if (autoScroll) {
			stopAutoTurn(false);
		}
		awaitPageRender();
		// A turn animation started by an earlier call left its arguments in pageView; they replace
		// the ones passed now.
		if (pageView != null) {
			autoExit = pageView.isAutoExit();
			hideSys_ = pageView.isHideSys();
			state = pageView.getState();
		}

		if (isOnlineChapter) {
			// An online chapter that still has to be paid for opens PurchaseHintActivity (result
			// 10020) instead of moving on.
			if (needPurchase) {
				startActivityForResult(new Intent(this, PurchaseHintActivity.class).putExtra("code_from", "TextViewerActivity")
						.putExtra("code_des", paymentDescription)
						.putExtra("code_payment_entity", paymentEntity)
						.putExtra("code_destine_relative_directory", destineDirectory)
						, 10020);
			} else {
				// isLast defaults to true, so a missing extra shows the end panel.
				boolean isLast = getIntent().getBooleanExtra("isLast", true);
				if (isLast) {
					showEndRecommend(-1);
				} else {
					// Otherwise the next chapter reopens with jump state -2, carrying over the
					// auto-scroll and listening mode.
					Intent intent = new Intent(getIntent());
					intent.putExtra("key_auto_scroll", autoExit);
					intent.putExtra("key_auto_playbook", state);
					intent.putExtra("key_jump_state", -2);
					NdbType1OnlineActivity.openChapter(this, intent, 2, -2);
				}
			}
		} else if (isOnlineBook() && getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")
				|| getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
			loadChapter(autoExit, state, transition);
		} else if (fromSource != null && fromSource.equals("RARBrowser")) {
			if (archiveIndex == archiveEntries.size() - 1) {
				showEndRecommend(-1);
			} else {
				// When no text-viewer auto mode is on and TextDraw can animate, the turn animation
				// plays first and the arguments wait in pageView; the next advanceChapter call
				// takes them from there.
				if (!shouldUseTextViewer(state) && textDraw != null && textDraw.isTurnAnimationEnabled() && transition) {
					pageView = new PendingTurn();
					pageView.setState(state);
					pageView.setAutoExit(autoExit);
					pageView.setHideSys(hideSys_);
					textDraw.startTurnAnimation(2);
				} else {
					// archiveIndex and chapterIndex step forward together. The entry opens at jump
					// state -2 when a transition was asked for, otherwise at 0.
					archiveIndex++;
					if (archiveChapterIndexes != null) {
						chapterIndex = Integer.parseInt(archiveChapterIndexes.get(archiveIndex));
					}
					entryName = archiveEntries.get(archiveIndex);
					openFileAt(compressFilePath, entryName, autoExit, transition ? -2 : 0, state);
					if (!shouldUseTextViewer(state)) {
						finish();
						applyTransition(R.anim.in_from_right);
					}

				}
			}
		} else if (isFileType(".ndb") || isFileType(".umd")) {
			// umd and ndb: place = location + offset, and the chapter table's next chapter
			// (direction 2) is jumped to; -1 means none follows, so the end panel shows.
			int offset;
			if (settings.getTurnPageMode() == 1) {
				offset = (int) (textDraw.getScrollLocation() + textDraw.getScrollOffset());
			} else {
				offset = (int) (textDraw.getPageLocation() + textDraw.getPageOffset());
			}

			int chapterIndex;
			if (isFileType(".umd")) {
				chapterIndex = UMDContents.findChapter(offset, 2);
			} else {
				if (!NdbType1Activity.isChapterLoaded(filePath)) {
					NdbType1Activity.loadChapter(filePath);
				}
				chapterIndex = NdbType1Activity.findChapter(offset, 2);
			}

			if (chapterIndex == -1) {
				// read end
				showEndRecommend(-1);
			} else {
				showWaiting(false, 0);
				if (textDraw != null) {
					textDraw.setLoading(true);
				}
				textDraw.jumpToChapter(chapterIndex, 0, true, false);
				refreshPages();
			}
		} else {
			// Separate-file books, unless the URL marks an online book, which loads through
			// loadChapter.
			AppConstants.onEvent(31);
			String uri = getIntent().getStringExtra("key_primeval_url");
			if (uri != null && (uri.toLowerCase().startsWith("ndaction:readonline") || uri.toLowerCase().startsWith("ndaction:listenonline"))) {
				loadChapter(autoExit, state, transition);
			} else if (!shouldUseTextViewer(state) && settings.isTurnPageEffect() && textDraw != null && textDraw.isTurnAnimationEnabled() && transition) {
				pageView = new PendingTurn();
				pageView.setState(state);
				pageView.setAutoExit(autoExit);
				pageView.setHideSys(hideSys_);
				textDraw.startTurnAnimation(2);
			} else {
				// The split service is stopped before loadNextChapter. A failed load resets
				// TextDraw; a successful one plays the slide from the right.
				unbindChapterService();
				unbindChapterService();
				if(chapterService != null){
					try {
						chapterService.stop();
					} catch (Exception e) {
						Logger.warn(e);
					}
				}
				if (!loadNextChapter(autoExit, state)){				
					textDraw.reset();	
				} else {
					applyTransition(R.anim.in_from_right);
				}
			}
		}
	}


	/**
	 * True when the bundle belongs to the book open now. An empty statePath or stateChapterName
	 * counts as a match, but stateChapterIndex must equal chapterIndex, and a missing index reads
	 * as -100. A bundle with only stateChapterIndex 3 matches chapter 3 of any book.
	 */
	boolean matchesSavedState(Bundle bundle) {
		boolean flag = false;
		if (bundle != null) {
			String statePath = bundle.getString("statePath");
			int stateChapterIndex = bundle.getInt("stateChapterIndex", -100);
			String stateChapterName = bundle.getString("stateChapterName");
			if ((TextUtils.isEmpty(statePath) || statePath.equals(getIntent().getStringExtra("absolutePath"))) && (TextUtils.isEmpty(stateChapterName) || stateChapterName.equals(chapterName)) && stateChapterIndex == chapterIndex) {
				flag = true;
			}
		}
		return flag;
	}


	synchronized boolean isPinchGesture(MotionEvent event) {
		// Decides whether a touch may drive a pinch resize. Auto turns, TextDraw animation,
		// selection or scrolling, the waiting dialog, a running or shown search and the jump panel
		// each refuse it.
		boolean result = true;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (autoScroll || autoScrolling) {
			return false;
		}

		if (textDraw.isAnimating() || textDraw.isSelecting() || textDraw.isScrolling()) {
			return false;
		}

		if (isWaiting()) {
			return false;
		}

		if (busy || chapterPanel != null && chapterPanel.getVisibility() != View.GONE) {
			return false;
		}

		if (brightnessView != null && brightnessView.getVisibility() == View.VISIBLE) {
			return false;
		}

		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// When a second finger goes down, the pinch is refused at line counts 1 and 2, during
			// note editing and while the end panel shows.
			if (getLinesPerPage() == 1 || getLinesPerPage() == 2 || textDraw.isNoteEditing() || (endRecommendView != null && endRecommendView.getVisibility() == View.VISIBLE)) {
				return false;
			}

			// ignore pinches that start near the screen edges
			Display display = getWindowManager().getDefaultDisplay();
			// Both fingers must lie inside width/10 .. width × 7/8 and height/10 .. height × 7/8;
			// on a screen 720 px wide, x must fall between 72 and 630.
			if (event.getX(0) < display.getWidth() / 10 || event.getX(0) > display.getWidth() * 7 / 8 || event.getX(1) < display.getWidth() / 10 || event.getX(1) > display.getWidth() * 7
					/ 8 || event.getY(0) < display.getHeight() / 10 || event.getY(0) > display.getHeight() * 7 / 8 || event.getY(1) < display.getHeight() / 10
					|| event.getY(1) > display.getHeight() * 7 / 8) {
				return false;
			}
		} else {
			// Any other action counts only while exactly two fingers are down.
			if (event.getPointerCount() == 2) {
				return result;
			}
			return false;
		}

		return result;
	}


	static void markLoading(TextViewerActivity activity) {
		activity.isLoading = true;
	}


	static void showAppraiseDialog(TextViewerActivity activity) {
		// Opens the rating dialog. The book id comes from bookId or the URL, and the resource type
		// from restype=5 or restype=8 in the URL (-1 otherwise).
		int index = 0;
		int count = 5;
		activity.textDraw.setTouchEnabled(false);
		String url = decodeUrl(activity.getIntent().getStringExtra("key_primeval_url"));
		String bookId = activity.bookId;
		if (TextUtils.isEmpty(bookId)) {
			bookId = parseBookId(url);
		}
		String bookName = AppUtils.getNameFromUrl(url);
		int resType = -1;
		if (url != null && !url.equals("")) {
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.contains("restype=5")) {
				resType = 5;
			} else if (lowerUrl.contains("restype=8")) {
				resType = 8;
			}
		}
		activity.appraiseDialog = new AppraiseDialog(activity);
		if (!TextUtils.isEmpty(bookId)) {
			activity.appraiseDialog.setBookId(bookId);
			activity.appraiseDialog.setBookName(bookName);
			activity.appraiseDialog.setResType(resType);
		} else {
			// Without an id, stored rating info for the file is used; failing that, the dialog
			// receives the path, the page text and a summary.
			AppraisedInfo appraisedInfo = NdDataHelper.getAppraisedInfo(activity.filePath);
			if (appraisedInfo != null) {
				activity.appraiseDialog.setBookId(appraisedInfo.bookId);
				activity.appraiseDialog.setBookName(appraisedInfo.bookName);
				activity.appraiseDialog.setResType(appraisedInfo.resType);
			} else {
				activity.appraiseDialog.setFilePath(activity.filePath);
				// summary made of the first chapter titles (at most five)
				String summary = "";
				if (activity.isFileType(".txt")) {
					summary = activity.getBookTitle();
				} else if (activity.isFileType(".ndb")) {
					com.nd.android.pandareaderlib.parser.ndb.model.ChapterList chapters = com.nd.android.pandareaderlib.parser.ndb.NdbParser
							.open(activity.filePath).getBook().getChapters();
					int size = chapters.size();
					// count starts at 5 and drops to the chapter count when there are fewer
					// chapters, so at most five titles are listed, each followed by CR LF.
					if (size <= 5) {
						count = size;
					}
					summary = "";
					for (; index < count; index++) {
						summary = new StringBuilder(String.valueOf(summary)).append(chapters.get(index).toString()).append('\r')
								.append('\n').toString();
					}
				} else if (activity.isFileType(".umd")) {
					com.nd.android.pandareaderlib.parser.umd.UmdParser umdParser = new com.nd.android.pandareaderlib.parser.umd.UmdParser();
					try {
						umdParser.parse(activity.filePath);
					} catch (IOException e) {
						Logger.error(e);
					}
					com.nd.android.pandareaderlib.parser.umd.UmdChapterList chapters = umdParser.getChapters();
					int chapterCount = umdParser.getChapterCount();
					if (chapterCount <= 5) {
						count = chapterCount;
					}
					summary = "";
					for (; index < count; index++) {
						String line = new StringBuilder(String.valueOf(summary))
								.append(chapters.get(index).toString()).toString();
						summary = new StringBuilder(String.valueOf(line)).append('\r').append('\n').toString();
					}
				} else if (activity.isFileType(".ndz")) {
					List chaptersList = activity.getIntent().getStringArrayListExtra("chaptersList");
					// An ndz book without a chapter list returns here, before the dialog is shown.
					if (chaptersList == null || chaptersList.size() == 0) {
						return;
					}
					int size = chaptersList.size();
					if (size <= 5) {
						count = size;
					}
					for (; index < count; index++) {
						String entry = (String) chaptersList.get(index);
						// Each ndz entry loses its first four and last four characters.
						String line = new StringBuilder(String.valueOf(summary)).append(entry.substring(4, entry.length() - 4))
								.toString();
						summary = new StringBuilder(String.valueOf(line)).append('\r').append('\n').toString();
					}
				}
				activity.appraiseDialog.setSummary(summary);
				activity.appraiseDialog.setPageText(activity.textDraw.getPageText());
			}
		}
		activity.appraiseDialog.show();
		WizardManager.show(activity, com.nd.android.pandareader.common.guide.GuideType.l2r);
		// Marks the dialog as showing; clearDialogShowing resets the flag.
		activity.dialogShowing = true;
	}






	static void clearAppraiseDialog(TextViewerActivity activity) {
		activity.appraiseDialog = null;
	}

	static void showTopGallery(TextViewerActivity activity) {
		// Fills and shows the top gallery only when it has items, reusing the adapter made on the
		// first call.
		if (activity.topGalleryItems != null && activity.topGalleryItems.size() > 0) {
			if (activity.topGalleryAdapter == null) {
				activity.topGalleryAdapter = new RecommendAdapter(activity);
			}
			activity.topGalleryAdapter.setItems(activity.topGalleryItems);
			activity.topGallery.setRecommendAdapter(activity.topGalleryAdapter);
			activity.topGallery.setVisibility(View.VISIBLE);
			activity.topGallery.setFadingEdgeLength(0);
			activity.topGallery.setItemClickListener(new TopGalleryClickListener(activity));
			activity.topGallery.setItemSelectedListener(new TopGallerySelectedListener(activity));
		}
	}

	static void showPanelGallery(TextViewerActivity activity) {
		// Same as the top gallery, but the gallery view is looked up inside galleryPanel on every
		// call.
		if (activity.panelGalleryItems != null && activity.panelGalleryItems.size() > 0) {
			if (activity.panelGalleryAdapter == null) {
				activity.panelGalleryAdapter = new UnfinishAdapter(activity);
			}
			activity.panelGalleryAdapter.setItems(activity.panelGalleryItems);
			activity.panelGallery = (LeftLockedGallery) activity.galleryPanel.findViewById(R.id.gallery);
			activity.panelGallery.setRecommendAdapter(activity.panelGalleryAdapter);
			activity.panelGallery.setVisibility(View.VISIBLE);
			activity.panelGallery.setFadingEdgeLength(0);
			activity.panelGallery.setItemClickListener(new PanelGalleryClickListener(activity));
			activity.panelGallery.setItemSelectedListener(new PanelGallerySelectedListener(activity));
		}
	}

	/**
	 * A gallery of the end screen came to rest: it is drawn again 2 s later (message 0 the top
	 * gallery, 1 the panel's), with the covers loaded meanwhile. A pending redraw starts over.
	 */
	final void refreshGalleryLater(int what) {
		// removeMessages first, so a gallery that keeps stopping pushes its redraw back instead of
		// queueing several.
		refreshHandler.removeMessages(what);
		refreshHandler.sendEmptyMessageDelayed(what, 2000);
	}


	static String getBookTitle(TextViewerActivity activity) {
		// Book name wrapped in 《 》 for display. txt books use the name in key_primeval_url or else
		// the file name; the other listed formats use the file name. The last extension is
		// dropped, so novel.txt gives 《novel》 and a name without a dot stays whole.
		String name = null;
		if (activity.isFileType(".txt")) {
			String primevalUrl = activity.getIntent().getStringExtra("key_primeval_url");
			if (primevalUrl != null && !primevalUrl.equals("")) {
				name = AppUtils.getNameFromUrl(primevalUrl);
			} else {
				name = activity.filePath.substring(activity.filePath.lastIndexOf(47) + 1);
			}
		} else if (activity.matchesFileEnding(R.array.fileEndingHTML) || activity.isFileType(".ndb")
				|| activity.isFileType(".umd") || activity.isFileType(".ndz") || activity.isFileType(".chm") || activity.isFileType(".epub")
				|| activity.isFileType(".zip") || activity.isFileType(".rar")) {
			name = activity.filePath.substring(activity.filePath.lastIndexOf(47) + 1);
		}
		int lastIndexOf = name.lastIndexOf(46);
		return "\u300a" + (lastIndexOf != -1 ? name.substring(0, lastIndexOf) : name) + "\u300b";
	}


	static int getNoteButtonHeight(TextViewerActivity activity) {
		// Height of the note button image in pixels. Decoding only the bounds reads its size
		// without making a bitmap; the height is multiplied by the display density and cached
		// after the first call, so 30 × 1.5 gives 45.
		if (activity.noteButtonHeight == -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(activity.getResources(), R.drawable.note_btn_leftup, options);
			float density = activity.getResources().getDisplayMetrics().density;
			activity.noteButtonHeight = new Float(options.outHeight * density).intValue();
		}
		return activity.noteButtonHeight;
	}


	static void saveReadProgress(TextViewerActivity activity) {
		// Saves the place from buildReaderState through saveProgress, for online chapters and for
		// other books alike. Errors are logged as warnings.
		try {
			ReaderState position = activity.buildReaderState();
			if (activity.isOnlineChapter) {
				String path = position.path;
				long location = position.location;
				activity.saveProgress(path, location, position.percent, position.sectOffset);
			} else if (position != null) {
				activity.saveProgress(position.path, position.location, position.percent, position.sectOffset);
			}
		} catch (Exception e) {
			Logger.warn(e);
		}
	}


	synchronized void handleZoom(MotionEvent event) {
		// Applies one pinch step while a resize runs (fontSizeIndex 2) and isPinchGesture allows
		// it; an open search popup is closed.
		if (fontSizeIndex == 2 && isPinchGesture(event)) {
			float distance = TouchHelper.getSpacing(event);
			textDraw.cancelTouch();
			if(catalogPopup != null && catalogPopup.isShowing())
				catalogPopup.dismiss();
			
			// Each step adds a tenth of the spacing change since the previous step: fingers going
			// from 200 to 250 px add 5 points.
			if (Math.abs(distance - lastPinchDistance) > 3F) {
				float deltaScale = (distance - pinchDistance) / 10;
				pinchDistance = distance;
				fontScale = fontScale + deltaScale;
				int fontSize = clampSize(fontScale);
				// The preview is a matrix scale against the stored size: setting 3 means 18
				// points, so a fontScale of 27 draws at 1.5×. The label changes only when the
				// clamped size changes.
				int defaultSize = 15 + settings.getFontSize();
				if (scrollMode != fontSize) {
					scrollMode = fontSize;
					textSizeLabel.setText(getString(R.string.text_size, Integer.toString(scrollMode)));
				}
				// Below 8 the size is held at 8 and nothing is redrawn.
				if (fontScale > 8) {
					Matrix scaleMatrix = new Matrix();
					// When the view is wider than high, the page is rotated 90° about (h/2, h/2)
					// and shifted into place. Turn modes other than 0 also add the left padding,
					// plus TextDraw.leftOffset when rotated.
					if (textDraw.getWidth() > textDraw.getHeight()) {
						scaleMatrix.setRotate(90F, textDraw.getHeight() / 2, textDraw.getHeight() / 2);
						if (settings.getTurnPageMode() != 0) {
							scaleMatrix.postTranslate(textDraw.getWidth() - textDraw.getHeight() + ScreenUtils.toPixels(ScreenUtils.getPadding().left) + TextDraw.leftOffset, TextDraw.topOffset);	
						} else {
							scaleMatrix.postTranslate(textDraw.getWidth() - textDraw.getHeight(), TextDraw.topOffset);
						}
					} else {
						if (settings.getTurnPageMode() != 0)
							scaleMatrix.postTranslate(ScreenUtils.toPixels(ScreenUtils.getPadding().left), TextDraw.topOffset);
						else
							scaleMatrix.postTranslate(0, TextDraw.topOffset);
					}

					scaleMatrix.postScale(fontScale / defaultSize, fontScale / defaultSize, textDraw.getWidth() / 2, textDraw.getHeight() / 2);
					textDraw.setMatrixEnabled(true);
					textDraw.setScaleMatrix(scaleMatrix);
					textDraw.invalidate();
				} else {
					fontScale = 8;
				}
			}			
		}
	}


	static void startWorker(TextViewerActivity activity, String first, String second) {
		new BookInfoThread(activity, first, second).start();
	}




	void hideReadPanel(boolean animate) {
		// Closes the read menu. The top bar's click listeners are removed so the hidden buttons
		// stop reacting, and the menu goes INVISIBLE, keeping its layout space, with an optional
		// animation. Full screen is reapplied through commonConfig, and every popup that shows is
		// dismissed.
		bottomMenu.clearFocus();
		findViewById(R.id.top_back).setOnClickListener(null);
		findViewById(R.id.txt_content).setOnClickListener(null);
		findViewById(R.id.txt_bookmark).setOnClickListener(null);
		contentFrame.requestLayout();
		bottomMenu.setVisibility(View.INVISIBLE);
		if (textDraw != null) {
			textDraw.setMenuShowing(false);
		}
		if (animate) {
			bottomMenu.startAnimation(hideAnimation);
		}
		if (textDraw != null) {
			textDraw.setMenuShowing(false);
		}
		if (commonConfig != null) {
			if (findViewById(R.id.LinearLayoutListener) != null) {
				findViewById(R.id.LinearLayoutListener).getVisibility();
			}
			commonConfig.apply(settings.isFullScreen(), animate);
		}
		for (PopupWindow popup : new PopupWindow[] {menuPopup, catalogPopup, settingPopup}) { if (popup != null && popup.isShowing()) popup.dismiss(); }
		// An open drawer, or one being pulled open, stays visible.
		if (drawer != null && !drawer.isOpened() && !drawer.isMoving()) {
			drawer.setVisibility(View.GONE);
		}
	}


	void loadChapterAsync(boolean backgroundLoad, boolean allowCancel, int fromLastChapter, boolean transition) {
		// Loads the next chapter on ChapterLoadThread; the call is ignored while the waiting
		// dialog shows. chapterIndex is advanced before the thread starts, and
		// previousChapterIndex keeps the old value.
		if (isWaiting()) {
			return;
		}
		previousChapterIndex = chapterIndex;
		chapterIndex++;
		if (textDraw != null) {
			textDraw.setLoading(true);
		}

		new ChapterLoadThread(this, allowCancel, fromLastChapter, transition, backgroundLoad).start();
	}


	static void clearDialogShowing(TextViewerActivity activity) {
		activity.dialogShowing = false;
	}


	static void markRefresh(TextViewerActivity activity) {
		activity.needRefresh = true;
	}


	/** The online book being read: its catalogue and name, as the chapter list started the reader. */
	Book bookInfo;

	/**
	 * Builds bookInfo from the chaptersurl and bookname extras; openChapterList calls it on first
	 * use.
	 */
	final void initBookInfo() {
		bookInfo = new Book();
		bookInfo.setFilePath(bookExtras.getString("chaptersurl"));
		bookInfo.setName(bookExtras.getString("bookname"));
	}


	static void openChapterList(TextViewerActivity activity) {
		// Opens the online chapter list (result 1236) with the place read from the page getters in
		// both turn modes, or 0/0 in any other mode. On RESULT_OK, onActivityResult starts the
		// returned intent and finishes.
		try {
			Intent intent = new Intent(activity, ROChapterActivity.class);
			if (activity.bookInfo == null) {
				activity.initBookInfo();
			}
			int sectOffset;
			long location;
			switch (activity.settings.getTurnPageMode()) {
				case 0:
					location = activity.textDraw.getPageLocation();
					sectOffset = activity.textDraw.getPageOffset();
					break;
				case 1:
					location = activity.textDraw.getPageLocation();
					sectOffset = activity.textDraw.getPageOffset();
					break;
				default:
					sectOffset = 0;
					location = 0L;
					break;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("chapterIndex", activity.chapterIndex);
			bundle.putLong("location", location);
			bundle.putInt("sectOffset", sectOffset);
			bundle.putString("siteid", activity.siteId);
			bundle.putString("bookid", activity.bookId);
			bundle.putString("chaptersurl", activity.bookInfo.getChaptersUrl());
			bundle.putString("bookname", activity.bookInfo.getBookName());
			bundle.putInt("siteFlag", 1);
			bundle.putString("from", "TextViewer");
			bundle.putString("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
			intent.putExtras(bundle);
			String markBookId = parseBookId(activity.getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", activity.filePath);
			intent.putExtra("markBookId", markBookId);
			intent.putExtra("chapterIndex", activity.chapterIndex);
			intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", activity.chapterName);
			intent.putExtra("read_location", location);
			intent.putExtra("percent", activity.statePanel.getProgress());
			intent.putExtra("_index", sectOffset);
			activity.startActivityForResult(intent, 1236);
		} catch (Exception e) {
			Logger.error(e);
		}
	}


	/**
	 * Length in ms of the end panel's show animation.
	 */
	private static final int END_SLIDE_DURATION = 200;

	
	/**
	 * Height in dp of the end panel's recommendation strip.
	 */
	private static final int END_RECOMMEND_HEIGHT = 110;


	/**
	 * Opens the contents screen that matches the type of the open file.
	 */
	void openContents() {
		// A txt book opened from the file browser or from a chapter list just finishes. Any other
		// txt book opens the file browser on its folder with the place, and this activity
		// finishes.
		if (isFileType(".txt")) {
			if (fromSource != null && fromSource.equals("filebrowser")) {
				finish();
			} else if (fromSource != null && fromSource.endsWith("chapteractivity")) {
				finish();
			} else {
				String folder = filePath.substring(0, filePath.lastIndexOf(47));
				Intent intent = new Intent(this, FileBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("Path", folder);
				intent.putExtras(bundle);
				String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("filepath", filePath);
				intent.putExtra("markBookId", bookId);
				intent.putExtra("chapterIndex", chapterIndex);
				intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("chapterName", chapterName);
				intent.putExtra("read_location", settings.getTurnPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
				intent.putExtra("percent", statePanel.getProgress());
				intent.putExtra("_index", settings.getTurnPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
				startActivity(intent);
				finish();
			}
		} else if (isFileType(".zip")) {
			finish();
		} else if (isFileType(".ndz")) {
			// ndz contents are opened by NdzHelper with only the file path.
			NDZContents.reset();
			Bundle bundle = new Bundle();
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			bundle.putString("filepath", filePath);
			bundle.putString("markBookId", bookId);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			bundle.putString("chapterName", chapterName);
			bundle.putLong("read_location", settings.getTurnPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			bundle.putFloat("percent", statePanel.getProgress());
			bundle.putInt("_index", settings.getTurnPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			NdzHelper.openContents(this, filePath);
		} else if (isFileType(".ndb")) {
			// ndb and umd contents receive the place twice, as totalOffset/offset and as
			// read_location/_index.
			Bundle bundle = new Bundle();
			if (settings.getTurnPageMode() == 1) {
				bundle.putLong("totalOffset", textDraw.getScrollLocation());
				bundle.putInt("offset", textDraw.getScrollOffset());
			} else {
				bundle.putLong("totalOffset", textDraw.getPageLocation());
				bundle.putInt("offset", textDraw.getPageOffset());
			}
			Intent intent = new Intent(this, NdbType1Activity.class);
			intent.putExtra("ndbtype1filepath", filePath);
			intent.putExtras(bundle);
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getTurnPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getProgress());
			intent.putExtra("_index", settings.getTurnPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			startActivity(intent);
		} else if (isFileType(".umd")) {
			Bundle bundle = new Bundle();
			if (settings.getTurnPageMode() == 1) {
				bundle.putLong("totalOffset", textDraw.getScrollLocation());
				bundle.putInt("offset", textDraw.getScrollOffset());
			} else {
				bundle.putLong("totalOffset", textDraw.getPageLocation());
				bundle.putInt("offset", textDraw.getPageOffset());
			}
			Intent intent = new Intent(this, UMDContents.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtras(bundle);
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getTurnPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getProgress());
			intent.putExtra("_index", settings.getTurnPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			startActivity(intent);
		} else if (isFileType(".chm")) {
			Intent intent = new Intent(getBaseContext(), CHMIndex2Activity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("chapter_index", chapterIndex);
			intent.putExtra("key_end_content_list", 0);
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getTurnPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getProgress());
			intent.putExtra("_index", settings.getTurnPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			// The chm and epub lists answer with 10000 and 10010; onActivityResult opens the
			// chosen chapter.
			startActivityForResult(intent, 10000);
		} else if (isFileType(".epub")) {
			Intent intent = new Intent(this, EpubInfoActivity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("chapter_index", chapterIndex);
			intent.putExtra("code_request_info_content", 1);
			intent.putExtra("key_end_content_list", 0);
			String bookId = parseBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", filePath);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", settings.getTurnPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
			intent.putExtra("percent", statePanel.getProgress());
			intent.putExtra("_index", settings.getTurnPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());
			startActivityForResult(intent, 10010);
		}
	}


	/**
	 * Opens the comments of a chapter, or the login screen when no user is
	 * logged in.
	 */
	final void openComment(String bookName, String chapterName) {
		// The book is kept so that a successful login (result 2) opens the same comments.
		book = new Book();
		book.setName(bookName);
		book.setChapterName(chapterName);
		if (SessionManager.hasUser()) {
			Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
			intent.putExtra("code_visit_url",
					ServerUrls.fetchComment(bookName, chapterName));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("request", "comment");
			startActivityForResult(intent, 2);
		}
	}


	void stopAutoTurn(boolean forceClose) {
		// autoScroll is volatile and is cleared even when no autoScroller exists. Only a running
		// turn is announced as stopped (a D-pad turn calls this with nothing running).
		boolean running = autoScroll || autoScrolling;
		autoScroll = false;
		if (autoScroller != null) {
			autoScroller.stop(forceClose && running);
		}
	}


	void startAutoRead(boolean play) {
		// check whether music is playing
		AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// When other audio plays (line count other than 1 or 2, and the reader not opened to
		// listen), the check repeats after 200 ms. If audio still plays, dialog 457 asks the user
		// and nothing starts.
		if (audioMgr.isMusicActive()
				&& getLinesPerPage() != 1
				&& getLinesPerPage() != 2
				&& getIntent().getIntExtra("key_auto_playbook", 0) == 0) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {
				Logger.error(ex);
                autoPlaying = false;
			}
			// 再次检测（减少误判）
			if (audioMgr.isMusicActive()) {
				showDialog(457);
                autoPlaying = false;
				return;
			}
		}

		// switch to orientation mode 0 first
		if (settings.getOrientationMode() != 0) {
			// Portrait: orientation mode 0 is stored and reading goes on. Landscape: the screen is
			// switched with listenScreen set, and this call stops there.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				settings.setOrientationMode(0);
				setScreen(0);
			} else {
				listenScreen = true;
				setScreen(0);
                autoPlaying = false;
				return;
			}
		}

		// start auto read
		if ((textDraw == null) || (!textDraw.isRunning())) {
			// In turn mode 0 an offset TextDraw reports as unaligned is set to its whole value
			// before reading starts.
			if ((settings.getTurnPageMode() == 0) && !textDraw.isOffsetAligned()) {
				textDraw.setOffset((int) textDraw.getOffset());
			}
			// create the auto reader on first use
			if (autoReader == null) {
				autoReader = new com.nd.android.pandareader.autoread.AutoReadController(this, this.textDraw, this.pageListener2);
                autoReader.initialize();
				if (this.chapterLoader != null) {
					this.chapterLoader.setScrollSpeed(com.nd.android.pandareader.setting.SettingManager.getInstance().getAutoScrollSpeed());
				}
			}
            autoPlaying = false;
			this.autoReader.play(play, false);
		} else {
			// Already running: the read listener is only marked for auto read.
			pageListener2.setAutoRead(true);
		}
	}


	void showEndRecommend(final int preLastPos) {
		// Any auto reader is reset before the end panel shows.
		if (this.autoReader != null) {
			this.autoReader.reset();
		}

		// -1 keeps the page the pager is on, and any other value selects that page. At first
		// inflation the pager starts on page 1 when downloads are disabled.
		int pageInit = preLastPos != -1 ? preLastPos : 0;
		// The panel is inflated from its stub once; the listeners wired here stay for later calls.
		if (endRecommendView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.stub_endRecommend);
			stub.setVisibility(View.VISIBLE);
			endRecommendView = findViewById(R.id.layout_endRecommend);

			endRecommendView.setOnTouchListener(new ConsumeTouchListener(
					this));

			/*
			 * 推荐内容
			 */
			endRecommendView.findViewById(R.id.endRecommend_main)
					.setOnTouchListener(new TouchConsumeListener(this));

			endRecommendView.findViewById(R.id.endRecommend_main)
					.setOnClickListener(new EndRecommendMainClickListener(this));

			/*
			 * 推荐底栏处理
			 */
			findViewById(R.id.btn_toBookShelf).setOnClickListener(
					new ToBookShelfClickListener(this));
			findViewById(R.id.btn_toBookShop).setOnClickListener(
					new ToBookShopClickListener(this));

			/*
			 * 推荐内容滚动条
			 */
			this.pagedView = (PagedView) findViewById(R.id.paged_view);
			this.pagedView.setPageListener(this.pageListener);
			if (!DownloadManager.isEnabled()) {
				pageInit = 1;
			}
			this.pagedView.setAdapter(new PagedViewAdapter(this), pageInit);

			/*
			 * 推荐图书TAB按键处理
			 */
			endRecommendView.findViewById(R.id.btn_tab_recommend)
					.setOnClickListener(new TabRecommendClickListener(this));

			endRecommendView.findViewById(R.id.btn_tab_unfinish)
					.setOnClickListener(new TabUnfinishClickListener(this));
		}

		((LinearLayout) endRecommendView.findViewById(R.id.recommend_content))
				.getLayoutParams().height = AppUtils.dipToPx(END_RECOMMEND_HEIGHT);

		endRecommendView.findViewById(R.id.bottom).setVisibility(View.GONE);

		// 推荐内容部分
		if (preLastPos == -1) {
			this.pagedView.setCurrentPage(this.pagedView.getCurrentPage());
			updateEndTabs(this.pagedView.getCurrentPage());
		} else {
			this.pagedView.setCurrentPage(pageInit);
			updateEndTabs(pageInit);
		}

		if (this.chapterLoader != null) {
			this.chapterLoader.refresh();
		}

		// 显示动画
		endRecommendView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.show_anim);
		animation.setDuration(END_SLIDE_DURATION);
		endRecommendView.startAnimation(animation);
	}

	/**
	 * Number of scroll steps onto which computeScrollParams maps the speed.
	 */
	int maxScrollState = 3;// 最大滚屏调节档位


	/**
	 * 显示上一篇/下一篇跳转面板，direction 为 1 时表示下一篇
	 */
	static void showJumpPanel(TextViewerActivity activity, int direction) {
		try {
			boolean loadAdjacentChapter = false;
			// Any open menu or jump panel is closed first. Nothing opens while the search bar
			// shows or while another jump is pending.
			if (activity.bottomMenu.getVisibility() == View.VISIBLE) {
				activity.hideReadPanel(true);
			}
			if (activity.brightnessView.getVisibility() == View.VISIBLE) {
				activity.hidePagingSetting();
			}
			if (activity.chapterPanel.getVisibility() != View.VISIBLE && !activity.chapterLoading) {
				// A forward jump during an auto turn skips the hint and goes straight to the next
				// chapter.
				if (activity.autoScroll && direction == 1) {
					activity.stopAutoTurn(false);
					activity.advanceChapter(true, false, 0, true);
				} else {
					activity.chapterLoading = true;
					// Online chapters take the neighbour's name from the intent. An empty name
					// with chapters still left shows a blank and asks the server for the list page
					// that holds the neighbour, with isFirstDraw recording the direction.
					if (activity.isOnlineChapter) {
						Intent intent = activity.getIntent();
						if (direction == 1) {
							String nextChapter = intent.getStringExtra("next_chapter");
							if (TextUtils.isEmpty(nextChapter)) {
								if (intent.getBooleanExtra("isLast", true)) {
									nextChapter = activity.getString(R.string.common_label_none);
								} else {
									activity.isFirstDraw = true;
									nextChapter = " ";
									loadAdjacentChapter = true;
								}
							}
							((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(nextChapter);
							if (activity.hideEndJumpLabel) {
								((TextView) activity.findViewById(R.id.jumplabel_end)).setVisibility(View.GONE);
							} else {
								((TextView) activity.findViewById(R.id.jumplabel_end)).setVisibility(View.VISIBLE);
							}
							activity.showJumpBottom();
						} else {
							String previousChapter = intent.getStringExtra("previous_chapter");
							if (TextUtils.isEmpty(previousChapter)) {
								if (intent.getIntExtra("chapter_index", 0) == 0) {
									previousChapter = activity.getString(R.string.common_label_none);
								} else {
									activity.isFirstDraw = false;
									previousChapter = " ";
									loadAdjacentChapter = true;
								}
							}
							((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(previousChapter);
							activity.showJumpTop();
						}
						if (loadAdjacentChapter) {
							int chapterIndex = activity.getIntent().getIntExtra("chapter_index", 0);
							ChapterLoadHandler loader = new JumpChapterHandler(activity);
							if (activity.isFirstDraw) {
								chapterIndex++;
							} else {
								chapterIndex--;
							}
							// Names come in pages of 20; the page holding the wanted chapter is asked for.
							loader.setPageIndex(chapterIndex / 20);
							loader.setMagazineName(activity.getIntent().getStringExtra("magazineName"));
							loader.setPrimevalUrl(activity.getIntent().getStringExtra("key_primeval_url"));
							loader.requestChapters(activity.getIntent().getLongExtra("magazineId", -1), 1);
							loader.sendEmptyMessageDelayed(ChapterLoadHandler.MSG_LOAD_PAGE, 100);
						}
					} else if (!activity.isFileType(".zip") && !activity.isFileType(".rar")) {
						if (direction == 1) {
							// The progress bar is forced to 100 % for books that are not online,
							// and for online books at their last chapter.
							if (!activity.isOnlineBook() || activity.chapterList != null
									&& activity.chapterIndex >= activity.chapterList.getChapterCount() - 1) {
								activity.statePanel.setProgress(1.0F);
							}
							activity.statePanel.invalidate();
							Logger.info("show Jump_end");
							// The di_end2 view is hidden for ndb and ndz books.
							if (!activity.isFileType(".txt") && (activity.isFileType(".ndb") || activity.isFileType(".ndz"))) {
								activity.findViewById(R.id.di_end2).setVisibility(View.GONE);
							} else {
								activity.findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
							}
							if (activity.fromSource != null && activity.fromSource.equals("RARBrowser")) {
								activity.findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
								((TextView) activity.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
								((TextView) activity.findViewById(R.id.jumplabel_end))
										.setText(activity.resources.getString(R.string.next_article));
								((TextView) activity.findViewById(R.id.jumpother_end))
										.setText(activity.resources.getString(R.string.common_button_return));
							} else if (activity.isOnlineBook()
									&& activity.getIntent().getExtras().getString("key_primeval_url") != null
									&& (activity.getIntent().getExtras().getString("key_primeval_url")
											.contains("ndaction:readonline") || activity.getIntent().getExtras()
											.getString("key_primeval_url").contains("ndaction:listenonline"))) {
								// Online books: the name comes from the local chapter store first,
								// then from the chapter list.
								String nextName = activity.getChapterName(activity.bookKey, activity.chapterIndex + 1);
								if (nextName != null && !nextName.equals("")) {
									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(nextName);
								} else if (activity.hasChapterList()) {
									// The list is paged by 20. From chapter index 45, the next
									// chapter 46 is on page 46 / 20 + 1 = 3 at position 46 % 20 =
									// 6; the list is reloaded when it holds a different page.
									int pageNumber = (activity.chapterIndex + 1) / 20 + 1;
									if (activity.chapterList != null) {
										if (activity.chapterList.getCurrentPage() != pageNumber) {
											activity.loadChapterList(-2, Boolean.valueOf(false), true, activity.isLoadAsync());
										}
									} else {
										activity.loadChapterList(-2, Boolean.valueOf(false), true, activity.isLoadAsync());
									}
									if (activity.chapterIndex + 1 > activity.chapterList.getChapterCount() - 1) {
										((TextView) activity.findViewById(R.id.jumpgoal_end))
												.setText(R.string.common_label_none);
									} else if (activity.chapterNames != null && !activity.chapterNames.isEmpty()) {
										int positionInPage = (activity.chapterIndex + 1) % 20;
										if (positionInPage <= activity.chapterNames.size() - 1) {
											((TextView) activity.findViewById(R.id.jumpgoal_end))
													.setText((CharSequence) activity.chapterNames.get(positionInPage));
										} else {
											((TextView) activity.findViewById(R.id.jumpgoal_end))
													.setText(R.string.common_label_none);
										}
									} else {
										((TextView) activity.findViewById(R.id.jumpgoal_end)).setText("");
									}
								} else {
									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText("");
								}
								((TextView) activity.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
								((TextView) activity.findViewById(R.id.jumplabel_end))
										.setText(activity.resources.getString(R.string.next_article));
								((TextView) activity.findViewById(R.id.jumpother_end))
										.setText(activity.resources.getString(R.string.common_button_return));
							} else {
								activity.findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
								// Separate-file books: bookFile becomes the next file. The name
								// comes from the nextName extra, else from nextFile according to
								// the format, else 'none'.
								activity.bookFile = activity.nextFile;
								((TextView) activity.findViewById(R.id.jumpother_end))
										.setText(activity.resources.getString(R.string.common_button_return));
								((TextView) activity.findViewById(R.id.jumplabel_end))
										.setText(activity.resources.getString(R.string.next_article));
								if (activity.getIntent().getStringExtra("nextName") != null) {
									((TextView) activity.findViewById(R.id.jumpgoal_end))
											.setText(activity.getIntent().getStringExtra("nextName"));
								} else if (activity.nextFile != null) {
									if (activity.isFileType(".ndz")) {
										((TextView) activity.findViewById(R.id.jumpgoal_end))
												.setText(activity.nextFile.getName()
														.substring(0, activity.nextFile.getName().lastIndexOf('.')));
									} else if (activity.isFileType(".chm")) {
										String chapterTitle = activity.chmBook.getIndex().get(activity.nextChmIndex).getTitle();
										((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(chapterTitle);
									} else if (activity.isFileType(".epub")) {
										int nextIndex = activity.chapterIndex + 1;
										String chapterTitle = activity.epubBook.getChapters().get(nextIndex).getName();
										((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(chapterTitle);
									} else {
										((TextView) activity.findViewById(R.id.jumpgoal_end))
												.setText(activity.nextFile.getName());
									}
								} else {
									((TextView) activity.findViewById(R.id.jumpgoal_end))
											.setText(R.string.common_label_none);
								}
							}
							activity.showJumpBottom();
						} else {
							Logger.info("show Jump_pre");
							// The previous file is handled the same way, with the preName extra
							// and previousFile.
							activity.bookFile = activity.previousFile;
							((TextView) activity.findViewById(R.id.jumpother_head))
									.setText(activity.resources.getString(R.string.common_button_return));
							((TextView) activity.findViewById(R.id.jumplabel_head))
									.setText(activity.resources.getString(R.string.pre_article));
							((TextView) activity.findViewById(R.id.jumplabel_head)).setTextSize(20.0F);
							if (activity.getIntent().getStringExtra("preName") != null) {
								((TextView) activity.findViewById(R.id.jumpgoal_head))
										.setText(activity.getIntent().getStringExtra("preName"));
							} else if (activity.previousFile != null) {
								if (activity.isFileType(".ndz")) {
									((TextView) activity.findViewById(R.id.jumpgoal_head))
											.setText(activity.previousFile.getName()
													.substring(0, activity.previousFile.getName().lastIndexOf('.')));
								} else if (activity.isFileType(".chm")) {
									String chapterTitle = activity.chmBook.getIndex().get(activity.previousChmIndex).getTitle();
									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(chapterTitle);
								} else if (activity.isFileType(".epub")) {
									int previousIndex = activity.chapterIndex - 1;
									String chapterTitle = activity.epubBook.getChapters().get(previousIndex).getName();
									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(chapterTitle);
								} else {
									((TextView) activity.findViewById(R.id.jumpgoal_head))
											.setText(activity.previousFile.getName());
								}
							} else {
								((TextView) activity.findViewById(R.id.jumpgoal_head))
										.setText(R.string.common_label_none);
							}
							if (activity.isOnlineBook() && activity.getIntent().getExtras().getString("key_primeval_url") != null
									&& (activity.getIntent().getExtras().getString("key_primeval_url")
											.contains("ndaction:readonline") || activity.getIntent().getExtras()
											.getString("key_primeval_url").contains("ndaction:listenonline"))) {
								String previousName = activity.getChapterName(activity.bookKey, activity.chapterIndex - 1);
								if (previousName != null && !previousName.equals("")) {
									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(previousName);
								} else if (activity.hasChapterList()) {
									if (activity.chapterIndex - 1 < 0) {
										((TextView) activity.findViewById(R.id.jumpgoal_head))
												.setText(R.string.common_label_none);
									} else {
										// Same paging for the previous chapter: index 40 looks for
										// chapter 39 on page 39 / 20 + 1 = 2, at position 19.
										int pageNumber = (activity.chapterIndex - 1) / 20 + 1;
										if (activity.chapterList != null) {
											if (activity.chapterList.getCurrentPage() != pageNumber) {
												activity.loadChapterList(-1, Boolean.valueOf(false), true, activity.isLoadAsync());
											}
										} else {
											activity.loadChapterList(-1, Boolean.valueOf(false), true, activity.isLoadAsync());
										}
										if (activity.chapterNames != null && !activity.chapterNames.isEmpty()) {
											int positionInPage = (activity.chapterIndex - 1) % 20;
											if (positionInPage <= activity.chapterNames.size() - 1) {
												((TextView) activity.findViewById(R.id.jumpgoal_head))
														.setText((CharSequence) activity.chapterNames.get(positionInPage));
											} else {
												((TextView) activity.findViewById(R.id.jumpgoal_head))
														.setText(R.string.common_label_none);
											}
										} else {
											((TextView) activity.findViewById(R.id.jumpgoal_head)).setText("");
										}
									}
								} else {
									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText("");
								}
							}
							if (activity.fromSource != null && activity.fromSource.equals("RARBrowser")) {
								((TextView) activity.findViewById(R.id.jumpgoal_head)).setVisibility(View.GONE);
							}
							activity.showJumpTop();
						}
					} else if (direction == 1) {
						// Archives: the neighbour entry's name after its last backslash or slash,
						// or 'none' past either end of the list.
						activity.statePanel.setProgress(1.0F);
						activity.statePanel.invalidate();
						if (activity.archiveIndex + 1 < activity.archiveEntries.size()) {
							String entryPath = activity.archiveEntries.get(activity.archiveIndex + 1);
							if (entryPath.contains("\\")) {
								activity.bookPath = entryPath.substring(entryPath.lastIndexOf("\\") + 1);
							} else {
								activity.bookPath = entryPath.substring(entryPath.lastIndexOf("/") + 1);
							}
						} else {
							activity.bookPath = null;
						}
						((TextView) activity.findViewById(R.id.jumpother_end))
								.setText(activity.resources.getString(R.string.back_to_lib));
						((TextView) activity.findViewById(R.id.jumplabel_end))
								.setText(activity.resources.getString(R.string.next_article));
						if (activity.bookPath != null) {
							((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(activity.bookPath);
						} else {
							((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
						}
						activity.showJumpBottom();
					} else {
						if (activity.archiveIndex <= 0) {
							activity.bookPath = null;
						} else {
							String entryPath = activity.archiveEntries.get(activity.archiveIndex - 1);
							if (entryPath.contains("\\")) {
								activity.bookPath = entryPath.substring(entryPath.lastIndexOf("\\") + 1);
							} else {
								activity.bookPath = entryPath.substring(entryPath.lastIndexOf("/") + 1);
							}
						}
						((TextView) activity.findViewById(R.id.jumpother_head))
								.setText(activity.resources.getString(R.string.back_to_lib));
						((TextView) activity.findViewById(R.id.jumplabel_head))
								.setText(activity.resources.getString(R.string.pre_article));
						if (activity.bookPath != null) {
							((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(activity.bookPath);
						} else {
							((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
						}
						activity.showJumpTop();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}


	/**
	 * Marks end-panel tab 0 (recommendations) or tab 1 (unfinished books) as selected, giving it
	 * the themed background and clearing the other tab's background; any other index changes
	 * nothing.
	 */
	@SuppressWarnings("deprecation")
	final void updateEndTabs(int nTabIndex) {

		boolean bThemeDefault = SettingManager.getInstance().isThemeDefault();

		Button btnRecommend = (Button) this.findViewById(R.id.btn_tab_recommend);
		Button btnUnfinish = (Button) this.findViewById(R.id.btn_tab_unfinish);

		switch (nTabIndex) {

		case 0:

			btnRecommend.setBackgroundResource(ThemeResources.getThemeResourceId("drawable",
					"text_endrecommend_tab_sel",
					R.drawable.text_endrecommend_tab_sel, bThemeDefault));
			btnUnfinish.setBackgroundDrawable(null);
			btnRecommend.setSelected(true);
			btnUnfinish.setSelected(false);

			break;

		case 1:

			btnUnfinish.setBackgroundResource(ThemeResources.getThemeResourceId("drawable",
					"text_endrecommend_tab_sel",
					R.drawable.text_endrecommend_tab_sel, bThemeDefault));
			btnRecommend.setBackgroundDrawable(null);
			btnRecommend.setSelected(false);
			btnUnfinish.setSelected(true);

			break;

		default:

			break;

		}

	}




	static void applyRefreshView(TextViewerActivity activity, boolean refresh) {
		activity.refreshView(refresh);
	}

	/** The page is shown again once its text is ready; refresh lays it out anew first. */
	final void refreshView(boolean refresh) {
		hideWaiting();
		if (textDraw != null) {
			textDraw.setLoading(false);
			if (refresh) {
				textDraw.reload();
			} else {
				textDraw.invalidate();
			}
		}
	}

	static void emptyCallback() {}


	/**
	 * 根据当前翻页状态更新前进/后退按钮
	 */
	static void updateTurnButtons(TextViewerActivity activity) {
		// The history is read once and each existing button is set: enabled when that move is
		// possible, selected when it is not.
		if (activity.textDraw != null && activity.textDraw.getPageHistory() != null) {
			PageHistory state = activity.textDraw.getPageHistory();
			if (activity.forwardButton != null) {
				boolean canGoForward = state.canGoForward();
				activity.forwardButton.setEnabled(canGoForward);
				activity.forwardButton.setSelected(!canGoForward);
			}
			if (activity.backwardButton != null) {
				boolean canGoBack = state.canGoBack();
				activity.backwardButton.setEnabled(canGoBack);
				activity.backwardButton.setSelected(!canGoBack);
			}
		}
	}




	static void closeMenu(TextViewerActivity activity, boolean animate) {
		activity.hideReadPanel(animate);
	}

	/**
	 * 根据速度百分比计算滚屏档位（[0]）和滚动时间（[1]）
	 */
	static int[] computeScrollParams(TextViewerActivity activity, int speedPercent) {
		// Scroll step: 1 at speed 100, otherwise rint((100 − speed) % × (max − 1) + 1), capped at
		// max. With max 3, speed 0 gives 3 and speed 50 gives 2; speed 75 gives rint(1.5) = 2
		// because rint rounds halves to even. Time is base × (1 + speed / 100): 30 at speed 0, 45
		// at 50, 60 at 100.
		int baseTime = activity.baseScrollTime;
		int maxState = activity.maxScrollState;
		int[] params = new int[2];
		params[0] = 1;
		params[0] = (int) (speedPercent == 100 ? 1.0 : Math.rint((100 - speedPercent) * 0.01 * (maxState - 1) + 1.0));
		params[0] = Math.min(params[0], maxState);
		params[1] = (int) (baseTime * (1.0 + speedPercent * 0.01));
		Logger.error("scroll time " + params[1] + " scroll pilex state[0] " + params[0]);
		return params;
	}


	static void stopAutoScroll(TextViewerActivity activity) {
		// Ends an auto scroll only while no auto-turn run (autoScroll) is active, and records in
		// savedState that auto scroll is off.
		if (activity.autoScroller != null && !activity.autoScroll) {
			activity.autoScrolling = false;
			activity.autoScroller.setActive(false);
			if (savedState != null) {
				savedState.putBoolean("key_auto_scroll", false);
			}
		}
	}


	/**
	 * 启动智能章节
	 */
	final void openChapterIdentify() {
		String filePath = null;
		// HTML books are identified from the file TextDraw reads, other books from filePath.
		if (matchesFileEnding(R.array.fileEndingHTML)) {
			filePath = textDraw.getFilePath();
		} else {
			filePath = this.filePath;
		}
		Intent intent = new Intent(this, ChapterIdentify.class);
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", filePath);

		if (chapterName != null) {
			bundle.putString("chapterName", chapterName);
		}
		bundle.putInt("code", BookSource.getEncodingCode(filePath));

		intent.putExtras(bundle);
		
		String primevalUrl = getIntent().getStringExtra("key_primeval_url");
		String markBookId = parseBookId(primevalUrl);
		intent.putExtra("filepath", this.filePath);
		intent.putExtra("markBookId", markBookId);

		intent.putExtra("chapterIndex", chapterIndex);
		intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));

		intent.putExtra("chapterName", chapterName);
		intent.putExtra("read_location", settings.getTurnPageMode() == 0 ? textDraw.getPageLocation() : textDraw.getScrollLocation());
		intent.putExtra("percent", statePanel.getProgress());
		intent.putExtra("_index", settings.getTurnPageMode() == 0 ? textDraw.getPageOffset() : textDraw.getScrollOffset());

		// Result 989 with code 45 carries the place to jump to (see onActivityResult).
		startActivityForResult(intent, 989);
	}

	/**
	 * Height that setupStatePanel gives the state panel.
	 */
	private static final int defaultDrawMode = TextDraw.STATE_BAR_HEIGHT;


	boolean initialize() {
		// Builds TextDraw and the state panel for the book and puts the book at its starting
		// place.
		Logger.info("[initialize]" + filePath);
		long bookmarkPosition;
		int sectoffset;
		// Place priority: the static state copied at creation (only when it matches this book, and
		// only once), then the saved instance bundle, then the extras.
		if (lastBundle != null && matchesSavedState(lastBundle)) {
			// mNoJumpAdjust clears the jump state, so the restored place is not moved by it below.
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
			bookmarkPosition = bookExtras.getLong("location");
			sectoffset = bookExtras.getInt("sectOffset");
			// A file opened with no place (file browser, shelf) reopens where saveProgress left it.
			if (!bookExtras.containsKey("location") && !bookExtras.containsKey("chapter_index") && !isOnlineBook()) {
				historyDb.open();
				try {
					com.nd.android.pandareader.favorite.model.FavoriteRecord last = historyDb.findByPath(filePath);
					if (last != null) {
						bookmarkPosition = last.getLocation();
						sectoffset = last.getSectOffset();
					}
				} finally {
					historyDb.close();
				}
			}
		}
		// Smart splitting applies only to local txt, htm and html books with the setting on; web
		// text, online books, chm and epub are left out.
		isLandscape = settings.isSmartSplit();
		if (AppUtils.hasFileEnding(filePath,
				R.array.fileEndingWebText)
				|| isOnlineBook())
			isLandscape = false;
		else if (isFileType(".chm") || isFileType(".epub"))
			isLandscape = false;

		if (isLandscape && (isFileType(".txt") || isFileType(".htm") || isFileType(".html")))
			isLandscape = true;
		else
			isLandscape = false;
		// A split service that is already running is stopped before this activity binds its own.
		if (isLandscape) {
			try {
				Intent ittt = new Intent(getApplicationContext(),
						SmartSplitChapter.class);
				getApplicationContext().stopService(ittt);
			} catch (Exception e) {
				Logger.warn(e);
			}

			bindChapterService();
		}
		// A previous TextDraw is released and removed before a new one is made.
		if (textDraw != null) {
			textDraw.release();
			RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.textbrowseview);
			infoLayout.removeView(textDraw);
			textDraw = null;
		}
		try {
			String url = getIntent().getStringExtra("key_primeval_url");
			String rec_info = parseBookId(url);
			if (isOnlineChapter) {
				textDraw = new TextDraw(this, bookSource, filePath, rec_info,
						getIntent().getStringExtra("key_primeval_url"),
						getIntent().getExtras().getInt(
								"chapter_index"), bookKey,
						getReaderKey(), cursorStart, cursorEnd);
			} else {
				textDraw = new TextDraw(this, bookSource, filePath, rec_info, getIntent().getStringExtra("key_primeval_url"), chapterIndex, bookKey,
						getReaderKey(), cursorStart, cursorEnd);
			}
		} catch (Exception e2) {
			// A TextDraw that cannot be built ends the activity, and false is returned.
			Logger.error(e2);
			finish();
			return false;
		}
		// Jump state -1 starts at location -1, and -2 at the very start, both with zero offsets.
		if (brightnessLevel == -1) {
			bookmarkPosition = -1;
			sectoffset = 0;
			actualOffset = 0;
		} else if (brightnessLevel == -2) {
			bookmarkPosition = 0;
			sectoffset = 0;
			actualOffset = 0;
		}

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
		if (isOnlineChapter) {
			String chapterName = getIntent().getStringExtra("chapterName");
			statePanel.setText(chapterName == null ? "" : chapterName);
		} else if (isFileType(".zip") || isFileType(".rar")) {
			statePanel.setText(AppUtils.toDisplayName(filePath.substring(filePath
					.lastIndexOf('/') + 1)));
		} else if (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains(
				"ndaction:readonline") || getIntent().getExtras().getString(
				"key_primeval_url").contains("ndaction:listenonline"))) {
			String bookDir = filePath.substring(filePath.lastIndexOf('/') + 1).trim();
			bookDir = AppUtils.normalizeName(bookDir);
			statePanel.setText(AppUtils.toDisplayName(bookDir));
		} else {
			statePanel.setText(AppUtils.toDisplayName(filePath.substring(filePath
					.lastIndexOf('/') + 1)));
		}
		statePanel.setId(1);

		// TextDraw reports parsing, loading, drawing and errors through these handlers.
		textDraw.setParseHandler(parseHandler);
		textDraw.setLoadHandler(loadHandler);
		textDraw.setDrawHandler(drawHandler);
		textDraw.setErrorHandler(errorHandler);
		RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.textbrowseview);

		addTextView(infoLayout);
		textDraw.invalidate();
		String bookDir = filePath.substring(0, filePath.lastIndexOf('/'));
		Logger.info("getinfo:" + bookDir);
		Book info = Book.loadInfo(bookDir.substring(bookDir
				.lastIndexOf('/') + 1));
		// For books whose site id ends in 60, and only on a fresh start, a 48 px image from the
		// temp folder is added at the top as view 1902.
		if (info != null && info.getSiteId().endsWith("60") && pendingBundle == null) {
			adImage = new ImageView(this);
			Drawable ca = Drawable.createFromPath(BookFileUtils.resolvePath("/temp/sina_advertisement.jpg"));
			if (ca != null) {
				adImage.setImageDrawable(ca);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 48);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			infoLayout.addView(adImage, layoutParams);

			adImage.setId(1902);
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

		// From here on, keys, pinches and progress saving are allowed.
		firstTouch = false;

		setupStatePanel();

		// With ActivityStack ready and no text-viewer auto mode the pages are laid out again;
		// otherwise TextDraw initialises itself.
		if (ActivityStack.isReady() && !shouldUseTextViewer(actualOffset)) {
			refreshPages();
		} else if (textDraw != null)
			textDraw.init();
		int pay = bookExtras.getInt("payFor", 0);

		String content = "";
		if (brightnessLevel > 0) {
		}
		// The payment notice shows once: the extra is reset to 0 so a later initialize does not
		// repeat it.
		if (pay > 0) {
			if (content.length() != 0)
				content += "\n";
			Toast.makeText(getApplicationContext(),
					content + getString(R.string.pay_for, pay),
					Toast.LENGTH_SHORT).show();
			getIntent().putExtra("payFor", 0);
		}
		return true;
	}


	void setupStatePanel() {
		// Replaces the state panel with a new one, titled by source: the chapter name for online
		// chapters, otherwise the display form of the file name (normalized for online books). It
		// gets id 1, which addTextView's rule refers to, and sits at the bottom with the
		// STATE_BAR_HEIGHT height.
		if (statePanel != null) {
			RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.textbrowseview);
			// A fill-after animation left by a jump hint is cleared before the panel is removed.
			statePanel.clearAnimation();
			infoLayout.removeView(statePanel);
			statePanel = null;
		}
		statePanel = new StatePanelView(this);
		statePanel.setOnTouchListener(panelTouchListener);
		statePanel.setTickHandler(autoFlipHandler);
		if (isOnlineChapter) {
			String chapterName = getIntent().getStringExtra("chapterName");
			statePanel.setText(chapterName == null ? "" : chapterName);
		} else if (isFileType(".zip") || isFileType(".rar")) {
			statePanel.setText(AppUtils.toDisplayName(filePath.substring(filePath
					.lastIndexOf('/') + 1)));
		} else if (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains(
				"ndaction:readonline") || getIntent().getExtras().getString(
				"key_primeval_url").contains("ndaction:listenonline"))) {
			String bookDir = filePath.substring(filePath.lastIndexOf('/') + 1).trim();
			bookDir = AppUtils.normalizeName(bookDir);
			statePanel.setText(AppUtils.toDisplayName(bookDir));
		} else {
			statePanel.setText(AppUtils.toDisplayName(filePath.substring(filePath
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
		// Background image from the settings, or the plain colour when there is none;
		// reloadBackground runs first so a changed setting is used.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.textbrowseview);
		SettingManager.reloadBackground();
		Drawable draw = settings.getBackgroundDrawable(this);
		if (draw == null)
			layout.setBackgroundColor(settings.getBackgroundColor());
		else
			layout.setBackgroundDrawable(draw);
		layout.requestLayout();
	}


	final synchronized void startLoadingThread() {
		// Both auto-turn flags are set before AutoPageTurnThread starts, so stopAutoTurn sees the
		// turn as running from the start.
		autoScroll = true;
		autoScrolling = true;
		AutoPageTurnThread loader = new AutoPageTurnThread(this);
		loader.start();
	}


	@Override
	protected final ReaderState buildReaderState() {
		// Place to save (location, percent and offset): scroll getters in turn mode 0 and any
		// unknown mode, page getters in mode 1. It is null before TextDraw and the state panel
		// exist.
		ReaderState state = null;
		if (textDraw != null && statePanel != null) {
			switch (settings.getTurnPageMode()) {
				case 0:
					state = new ReaderState(filePath, textDraw
							.getScrollLocation(), textDraw
							.getPercent(), textDraw.getScrollOffset());
					break;
				case 1:
					state = new ReaderState(filePath, textDraw
							.getPageLocation(), textDraw
							.getPercent(), textDraw.getPageOffset());
					break;
				default:
					state = new ReaderState(filePath, textDraw
							.getScrollLocation(), textDraw
							.getPercent(), textDraw.getScrollOffset());
			}
		}
		return state;
	}


	public final void applyTransition(int currentAnimation) {
		// Prepares TextDraw and picks the activity transition. Turn mode 0 hides the state panel
		// and slides vertically: in_from_right maps to in-from-bottom/out-to-top, anything else to
		// in-from-top/out-to-bottom. Other modes stop the auto reader and use no animation.
		if (textDraw != null)
			textDraw.prepareTransition();

		if (settings.getTurnPageMode() == 0) {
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
			// 4: shows the waiting dialog when obj is 1, or when TextDraw is missing or there is
			// no network; the message is ignored while the activity is not enabled.
			case 4: {
				synchronized (hasNetwork) {
					if (!isEnable)
						return;
					if ((Integer) obj == 1) {
						showWaiting(false, 0);
					} else if (textDraw == null || !hasNetwork)
						showWaiting(false, 0);
				}
				break;
			}
			// 5: hides the paging settings with a 150 ms animation and lays the text out again.
			case 5: {
				View v = findViewById(R.id.paging_setting);
				v.setVisibility(View.GONE);

				Animation hideAnim = null;
				hideAnim = AnimationUtils.loadAnimation(TextViewerActivity.this, R.anim.hide_anim);
				hideAnim.setDuration(150);
				findViewById(R.id.paging_setting).startAnimation(hideAnim);
				textDraw.reload();
				break;
			}
			case 101: {
				refreshPages();
				break;
			}

			// 102: a search hit at the location and index in data; the keyword is highlighted and
			// the page jumped to. With no keyword, only busy is cleared.
			case 102: {
				long offset = data.getLong("location");
				int sectoffset = data.getInt("index");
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

			// 103: the search reached the end; the toast says nothing was found when chapterIndex
			// is 0, and that the search ended otherwise.
			case 103: {
				hideWaiting();
				if (textDraw != null)
					textDraw.setSearching(false);
				busy = false;
				searchButton.setEnabled(true);
				isNightMode = true;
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
			// 104: cancels a running search; the parser data is released only when chapterIndex is
			// above 0.
			case 104: {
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
			// 105: runs initialize again; errors are logged.
			case 105: {
				try {
					initialize();
				} catch (Exception e) {
					Logger.error(e);
				}
				break;
			}
			// Nothing happens before the recorder exists; otherwise 9998 is scheduled 5 s after
			// each update.
			case 9999:
				if (bookInfoStore != null) {
					bookInfoStore.update();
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
		// A busy reader session is stopped with a callback. Otherwise the page cache is marked for
		// clearing in onDestroy and the reader closes.
		if (ReaderSession.getInstance().isBusy()) {
			ReaderSession.getInstance().stop(
					new ReaderLoadCallback(this));
		} else {
			clearCacheOnExit = true;
			closeReader();

		}
	}


	final void closeReader() {
		// Drops the static state so the next opening does not restore this place, releases the
		// epub reader and finishes. It also cancels a novel-zone download and, for ndz, clears the
		// contents table.
		savedState = null;
		AppConstants.onEvent(38);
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
		// Opens the read menu with a freshly inflated comment layout. It refuses while listening,
		// while TextDraw is not idle, or while commentHandler has message 0 pending. When the line
		// count is not 3 it opens the auto read controls instead.
		if (autoPlaying || (textDraw != null && !textDraw.isIdle())
				|| commentHandler.hasMessages(0))
			return;
		if (getLinesPerPage() != 3)
			showMenu();
		else {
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
			// The guide listener is attached only while the sliding guide has not been shown yet.
			if (!WizardManager.hasBeenShown(
					GuideType.sliding)) {
				View thumb = drawer.getHandle();
				if (thumb != null)
					thumb
							.getViewTreeObserver()
							.addOnPreDrawListener(
									new GuideOnPreDrawListener(
											this, thumb));
			}
			// The click listeners that hideReadPanel removed are attached again here.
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

			// The bookmark icon shows whether a bookmark covers this page.
			if (hasFavorite())
				setBookmarkSelected();
			else
				setBookmarkNormal();
			textDraw.setMenuShowing(true);
			if (commonConfig != null)
				commonConfig.show(settings.isFullScreen());
			SkinManager2.getInstance().apply(this);
		}
	}


	final void showHintBar() {
		// Opens the search bar only at line count 3; while shown, the bar consumes touches.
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
		// Closes the search bar and drops the search data through releaseBookData.
		chapterPanel.setVisibility(View.GONE);
		chapterPanel.setVisibility(View.GONE);
		chapterPanel.setOnTouchListener(null);
		releaseBookData();
		if (textDraw != null)
			textDraw.setHintBarShowing(false);
	}


	final void hidePagingSetting() {
		// Closes the jump panel (animated if it shows) and always re-enables touches on the text;
		// lastPosition returns to -1.
		if (brightnessView.getVisibility() == View.VISIBLE) {
			brightnessView.setVisibility(View.INVISIBLE);
			Animation hideAnim = AnimationUtils.loadAnimation(
					TextViewerActivity.this, R.anim.hide_anim);
			hideAnim.setDuration(150);

			brightnessView.startAnimation(hideAnim);

		}
		textDraw.setTouchEnabled(true);
		textDraw.setPagingSettingShowing(false);
		lastPosition = -1;
	}


	final void applyFullScreen() {
		// Sets or clears FLAG_FULLSCREEN to match the setting, writing window attributes only when
		// the flag changes.
		if (settings.isFullScreen()) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Window attributes are written only when the flag actually
			// changes.
			boolean isFullscreen = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (!isFullscreen) {
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(params);
			}
		} else {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			boolean isFullscreen = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (isFullscreen) {
				params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(params);
			}
			// The no-limits flag is cleared only when leaving full screen.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}


	@Override
	protected final void openChapter(int i, boolean newTab, int pirviege, int currentPlaybook) {
		// In a text-viewer auto mode the chapter reopens in this activity at section offset 0, as
		// if from the file browser; otherwise the base class handles it.
		if (shouldUseTextViewer(currentPlaybook)) {
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "filebrowser");
			bundle.putString("absolutePath", filePath);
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


	@Override
	public final void reopen(Bundle state, Intent intent)
	{
		// Reuses this activity for another book or chapter. It tears down TextDraw, the
		// controllers, the auto reader, the notification and the service binding, forgets every
		// saved place, lets the base class take the new intent, then rebuilds views and state as
		// onCreate does.
		if(textDraw != null){
			textDraw.release();
			// A view removed while it still holds the end hint's fill-after animation would stay
			// drawn over the new one, so the animation is cleared first.
			textDraw.clearAnimation();
			((RelativeLayout) findViewById(R.id.textbrowseview)).removeView(textDraw);
			textDraw = null;
		}
		bookSource = null;
		if (autoReader != null){
			autoReader.stop();
		}
		cancelNotification();
		if (autoScroller != null){
			autoScroller.stop();
			autoScroller = null;
		}
		if (bottomPanel != null){
			bottomPanel.release();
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
		textDraw = new TextDraw(this, null, filePath, null, null, getIntent().getExtras().getInt("chapter_index"), chapterName, getReaderKey(), cursorStart, cursorEnd);
		textDraw.init();
		addTextView((RelativeLayout) findViewById(R.id.textbrowseview));
		setupStatePanel();
		String primevalUrl = getIntent().getStringExtra("key_primeval_url");
		// As in onCreate: chapter and site data come from the history row for a bookshop URL, or
		// from the extras when opened read-only, from a chapter list or online.
		if ( !bookExtras.getBoolean("ro", false) && (fromSource == null || (!fromSource.equals("chapteractivity") && !fromSource.equals("online")))){
			if (!TextUtils.isEmpty(primevalUrl)){
				historyDb.open();
				Cursor cursor = historyDb.queryByPath(filePath);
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
			chapterIndex = bookExtras.getInt("chapterIndex");

			siteId = bookExtras.getString("siteID");
			bookId = bookExtras.getString("bookID");
			siteFlag = bookExtras.getInt("siteFlag");
		}
		// Without a site id, it is read from the info file in the book's folder.
		if (siteId == null){
			String paths = filePath.substring(0, filePath.lastIndexOf('/') + 1);
			File infoFile = new File((new StringBuilder(paths)).append("info").toString());
			Book book = Book.readInfoFile(infoFile);
			if (book != null){
				siteId = book.getSiteId();
			}
		}
		if (fromSource != null && (fromSource.equals("RARBrowser") || fromSource.equals("history"))){
			chapterIndex = bookExtras.getInt("chapterIndex");
		}
		startChapterIndex = chapterIndex;
		if (savedState != null){
			String statePath = savedState.getString("statePath");
			int stateChapterIndex = savedState.getInt("stateChapterIndex", -100);
			String stateChapterName = savedState.getString("stateChapterName");
			// savedState is dropped unless it matches the new book; this is the inverse of
			// matchesSavedState.
			if (((!TextUtils.isEmpty(statePath) && !statePath.equals(getIntent().getStringExtra("absolutePath"))) || ( !TextUtils.isEmpty(stateChapterName) && !stateChapterName.equals(chapterName))) || (stateChapterIndex != chapterIndex)){
				savedState = null;
			}
		}
		brightnessLevel = getIntent().getIntExtra("key_jump_state", 0);
		if (primevalUrl != null && AppUtils.isSyncEnabled()){
			String primevalUrlStr = decodeUrl(primevalUrl);
			String key = parseBookId(primevalUrlStr);
			cacheHelper.open(this);
			try{
				if (cacheHelper.sync(primevalUrlStr, key) == 1){
					AppUtils.setSyncEnabled(false);
				}
			}
			finally{
				cacheHelper.close();
			}
		}
		try{
			commonConfig = com.nd.android.pandareader.common.DialogHelper.create(this);
			commonConfig.setListener(commonCallback);
			commonConfig.setViews(new View[] { bookmarkToolbar });
			bottomPanel = com.nd.android.pandareader.common.BrightnessController.create(this, contentFrame);
			bottomPanel.setVisibilityListener(commonListener);
			autoScroller = com.nd.android.pandareader.common.PageTurnController.create(this, contentFrame);
			autoScroller.setListener(commonObserver);
		}
		catch (Throwable t){
			Logger.error(t);
		}
		// Auto scroll and listening mode come from the restored bundle, else from the intent; a
		// restored state turns listening off.
		if (state == null){
			autoScrolling = getIntent().getBooleanExtra("key_auto_scroll", false);
		}else{
			autoScrolling = state.getBoolean("key_auto_scroll");
		}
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
		// In a text-viewer auto mode, ndz chapters reopen here: type 1 chapters as text, others as
		// an image from the temp folder, where a .zip name becomes .gif. Outside those modes the
		// base class opens the file and this activity finishes.
		if (shouldUseTextViewer(auto)){
			chapterName = readFile.getAbsolutePath().substring(readFile.getAbsolutePath().lastIndexOf("/") + 1);
			int filePosition = com.nd.android.pandareader.bookread.ndz.NdzUtils.getChapterType(filePath, chapterName);
			Intent it = new Intent();
			Bundle bundle = new Bundle();

			if (filePosition == 1){
				it = new Intent(this, TextViewerActivity.class);

				bundle.putString("absolutePath", filePath);
				bundle.putBoolean("key_auto_scroll", autoPlay);
				bundle.putInt("key_auto_playbook", auto);

				bundle.putInt("key_jump_state", state);
			}else{
				it = new Intent(this, VipImage.class);
				String str = com.nd.android.pandareaderlib.util.file.BookFileUtils.resolvePath("/temp/" + chapterName);

				if (str.endsWith(".zip")){
					str = str.replace(".zip", ".gif");
					bundle.putString("absolutePath", str);
				}else{
					bundle.putString("absolutePath", str);
				}

				bundle.putString("ndzpath", filePath);
				bundle.putString("from", "NDZ");

			}
			bundle.putStringArrayList("chaptersList", bookExtras.getStringArrayList("chaptersList"));
			bundle.putString("chapterName", chapterName);
			bundle.putLong("location", 0L);
			bundle.putInt("sectOffset", 0);
			it.putExtras(bundle);
			reopen(null, it);
		}else{
			super.openFile(readFile, autoPlay, state, auto);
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
		// In a text-viewer auto mode an archive entry reopens here with the auto-scroll, listening
		// and jump-state extras; otherwise the base class opens it and this activity finishes.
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
		// Toast for the start or end of an auto scroll, chosen by scroll style. Turn mode 1 always
		// uses the by-page text; styles outside 0..3 show nothing.
		int type = settings.getScrollStyle();
		if (settings.getTurnPageMode() == 1){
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
		// Reopens the archive entry read last; without an archive path nothing happens.
		if (compressFilePath == null){
			return;
		}

		if (!shouldUseTextViewer(auto)){
			super.openRecent(autoPlay, state, auto);
			return;
		}
		// Text entries restore location and sectOffset from the favorites table, HTML entries
		// first save progress 0 for the archive, and image entries are extracted to the temp
		// folder and shown in VipImage (result 1000).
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
						saveProgress(compressFilePath, 0, 0f, 0);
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
				// zip entries are extracted by their index in compressEntryIds. Other archives are
				// extracted by name; a failure there ends the activity, and backslashes in the
				// name become path separators for the temp path.
				if (compressFilePath.endsWith(".zip")){
					index = Integer.parseInt(compressEntryIds.get(filePosition));
					ArchiveUtils zipArchive = (ArchiveUtils) ArchiveUtils.getArchive(compressFilePath);
					try{
						zipArchive.extract(tmpNameInCompress, index);
					}catch (IOException e){
						e.printStackTrace();
					}
					imageAbsolutePath = com.nd.android.pandareaderlib.util.file.BookFileUtils.resolvePath("/temp/" + filePathList.get(filePosition));

				}else{
					try{
						ArchiveUtils.getArchive(compressFilePath).extract(tmpNameInCompress, false);
					}catch (Exception e){
						Toast.makeText(this, getString(R.string.unzip_fail), Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					imageAbsolutePath = com.nd.android.pandareaderlib.util.file.BookFileUtils.resolvePath("/temp/" + tmpNameInCompress.replace("\\", File.separator));
				}
				Intent intent = new Intent(getBaseContext(), VipImage.class);
				Bundle bundle = new Bundle();
				bundle.putString("absolutePath", imageAbsolutePath);
				bundle.putString("from", "RARBrowser");
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putInt("filePosition", filePosition);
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
		// In a text-viewer auto mode the current book reopens here: by entry type for archives, by
		// section for epub, as a file for chm and ndz, and by path for text or HTML. With neither
		// file nor name the reading is reset and false returned.
		if (shouldUseTextViewer(auto)){
			if (currentFile == null && currentFileName == null){
				resetReading();
				return false;
			}
			BookShelfManager.clearFileState(currentFile);
			prepareReopen();
			if (isFileType(".zip")){
				if (currentFileName == null){
					return false;
				}
				if (AppUtils.hasFileEnding(currentFileName, R.array.fileEndingText)){
					openFileAt(filePath, currentFileName, autoPlay, 0, auto);
				}else if (AppUtils.hasFileEnding(currentFileName, R.array.fileEndingHTML)){
					openPath(filePath, currentFileName, autoPlay, 0, auto);
				}else if (AppUtils.hasFileEnding(currentFileName, R.array.fileEndingImage)){
					openFromPath(filePath, currentFileName);
				}
			}else if (isFileType(".epub")){
				if (epubReader == null){
					epubReader = EpubReader.open(filePath);
				}
				openAt(epubReader.getSection(chapterIndex), autoPlay, -2, auto);
			}else if (isFileType(".chm")){
				openFile(currentFile, autoPlay, -2, auto);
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
		return true;
	}


	@Override
	protected final void openAt(int chapterIndex, boolean autoPlay, int stateIndex, int auto)
	{
		// In a text-viewer auto mode this book reopens at the given chapter with section offset 0;
		// otherwise the base class handles it.
		if (shouldUseTextViewer(auto)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle data = new Bundle();
			data.putString("from", fromSource);
			data.putString("absolutePath", filePath);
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
		// In a text-viewer auto mode this book reopens at chapterIndex with section offset 0;
		// otherwise the base class opens the path.
		if (shouldUseTextViewer(auto)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle data = new Bundle();
			data.putString("from", fromSource);
			data.putString("absolutePath", filePath);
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
		// Nothing is loaded ahead for a text book.
		return false;
	}


	/**
	 * 使用文本显示
	 */
	public final boolean shouldUseTextViewer(int auto_scroll)
	{
		// True only for auto modes 1 and 2, and only while ActivityStack is ready.
		return ((auto_scroll == 1) || (auto_scroll == 2)) && com.nd.android.pandareader.common.ActivityStack.isReady();
	}


	@Override
	protected final void pauseReading()
	{
		super.pauseReading();
	}


	@Override
	protected final void captureScroll()
	{
		// After the base class runs, the place is stored: page getters in turn mode 0, scroll
		// getters in mode 1, nothing for other modes.
		super.captureScroll();
		switch (settings.getTurnPageMode()){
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
		// Keys are consumed while auto read is active, and while the reader's guide shows.
		if ((autoReader != null) && autoReader.isActive()){
			return true;
		}
		if (com.nd.android.pandareader.common.guide.WizardManager.isShowing(com.nd.android.pandareader.common.guide.GuideType.text_viewer)){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Adds pinch-to-resize on top of normal touch handling. While listening every touch is
		// swallowed, and the auto reader gets the first chance at the event. Otherwise the views
		// receive it, then pinch handling runs unless the reader is waiting or TextDraw is
		// animating, selecting or scrolling. The method returns true only while a resize runs
		// (fontSizeIndex 2).
		boolean handled = true;
		if (this.autoPlaying){
			return handled;
		}
		if (autoReader != null && autoReader.onTouch(event)){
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
		if ((textDraw == null) || textDraw.isAnimating() || textDraw.isSelecting() || textDraw.isScrolling()){
			return false;
		}
		RelativeLayout textbrowseview = (RelativeLayout) findViewById(R.id.textbrowseview);
		switch (event.getAction() & MotionEvent.ACTION_MASK){

		case MotionEvent.ACTION_MOVE:
			handleZoom(event);
			break;
		case MotionEvent.ACTION_UP:
			// Fingers lifted: a resize in progress is applied.
			if (fontSizeIndex == 2){
				pinchDistance = 0.0f;
				textbrowseview.setDrawingCacheEnabled(false);
				textbrowseview.destroyDrawingCache();
				textDraw.setKeepScreenOn(true);
				this.bottomBar.setVisibility(View.GONE);
				// The new size is clampSize(fontScale), stored as the setting minus 15: 27.4 gives
				// 27, which is setting 12. A change sets isFavoriteChecked for onPause.
				int newScrollMode = clampSize(fontScale);
				
				if (scrollMode != newScrollMode){
					isFavoriteChecked = true;//修改了字体大小
				}
				scrollMode = newScrollMode;
				switch (settings.getTurnPageMode()){
				case 0:
					scrollPosition = textDraw.getPageLocation();
					scrollOffset = textDraw.getPageOffset();
					break;
				case 1:
					scrollPosition = textDraw.getScrollLocation();
					scrollOffset = textDraw.getScrollOffset();
				}
				// apply the new text size and lay the text out again
				readProgress = (int) textDraw.getPercent();
				settings.setFontSize(scrollMode - 15);
				// Layout caches are reset and the text laid out again, then the place saved above
				// is jumped to.
				com.nd.android.pandareader.bookread.text.textpanel.TextPanelHelper.reset();
				textDraw.reload();
				textDraw.jumpTo(scrollPosition, scrollOffset, true, false);
				
				textDraw.setMatrixEnabled(false);
				textDraw.invalidate();
				fontSizeIndex = 0;
				textbrowseview.setVisibility(View.VISIBLE);
				this.statePanel.setVisibility(View.VISIBLE);
				textDraw.setPinching(false);
				// AutoSaveTimerTask runs once after 300 ms on its own Timer, which is cancelled
				// after the task even when it throws.
				final Timer timer = new Timer();
				final TimerTask saveTask = new AutoSaveTimerTask(this);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							saveTask.run();
						} finally {
							timer.cancel();
						}
					}
				}, 300);
			}
			// Pinch state is cleared on every lift, whether or not a resize ran.
			fontScale = -1;
			this.lineSpacing = 0;
			settings.setFontScaling(false);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts a resize: the size starts at the setting plus 15, TextDraw
			// enters pinch mode and loadHandler receives messages 106 to 108. firstTouch blocks
			// this before the book is ready.
			if (isPinchGesture(event)){
				textDraw.cancelTouch();
				lastPinchDistance = pinchDistance = TouchHelper.getSpacing(event);
				//当前状态没有在字体缩放中
				if (this.fontSizeIndex != 2){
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
					textSizeLabel.setText(getString(R.string.text_size, Integer.toString(scrollMode)));
					this.bottomBar.setVisibility(View.VISIBLE);
					if (settings.getTurnPageMode() == 0){
						scrollPosition = textDraw.getPageLocation();
						scrollOffset = textDraw.getPageOffset();
						readProgress = (int) textDraw.getPercent();
						textDraw.jumpTo(scrollPosition, scrollOffset, true, false);
						textDraw.invalidate();
					}
					// A matrix with scale 1 places the preview; handleZoom replaces it as the
					// fingers move.
					Matrix m = new Matrix();
					if (textDraw.getHeight() < textDraw.getWidth()){
						m.setRotate(90F, textDraw.getHeight() / 2, textDraw.getHeight() / 2);
						if (settings.getTurnPageMode() == 0){
							m.postTranslate(textDraw.getWidth() - textDraw.getHeight(), TextDraw.topOffset);
						}else{
							m.postTranslate(textDraw.getWidth() - textDraw.getHeight() + ScreenUtils.toPixels(ScreenUtils.getPadding().left) + TextDraw.leftOffset, TextDraw.topOffset);
						}
					}else{
						if (settings.getTurnPageMode() == 0){
							m.postTranslate(0.0F, TextDraw.topOffset);
						}else{
							m.postTranslate(ScreenUtils.toPixels(ScreenUtils.getPadding().left), TextDraw.topOffset);
						}
					}
					m.postScale(1.0f, 1.0f, textDraw.getWidth() / 2, textDraw.getHeight() / 2);
					textDraw.setMatrixEnabled(true);
					textDraw.setScaleMatrix(m);
					textDraw.invalidate();
					this.statePanel.setVisibility(View.GONE);
				}
			}
			break;
		}
		handled = fontSizeIndex == 2;
		return handled;
	}


	/**
	 * Set when a result from the chapter identification screen moved TextDraw.
	 */
	private boolean jumpedByChapter = false;

	/**
	 * Share texts returned by the note editor. A text over 140 characters gives an error toast
	 * instead of being sent through shareHandler.
	 */
	String sinaShareText = null;

	String bookshopShareText = null;




	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// Trackball events go to TextDraw unless it is animating; the flag records that a
		// trackball was used.
		this.trackballUsed = true;
		if ((this.textDraw != null) && (!this.textDraw.isAnimating())) {
			return this.textDraw.onTrackballEvent(event);
		}
		return false;
	}


	@Override
	protected final void onReachEnd() {
		// The end panel opens after the base class has handled the end of the book.
		super.onReachEnd();
		showEndRecommend(-1);
	}


	@Override
	protected void enterAnimation() {
		// The reader opens without a transition animation.
		overridePendingTransition(R.anim.none, R.anim.none);
	}


	@Override
	protected void exitAnimation() {
		// Leaving slides the previous screen in from the left and this one out to the right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}


	@Override
	public void finish() {
		// Drops the static note item so it does not outlive the reader.
		super.finish();
		favoriteItem = null;
	}


	@Override
	public ActivityType getActivityType() {
		return ActivityType.text_view;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2010) {
			finish();
		}

		if (this.autoReader != null) {
			AutoReadController session = this.autoReader;
		}

		// 1654 and 1798 close the reader.
		if ((requestCode == 1654) || (requestCode == 1798)) {
			finish();
		}

		// Back from the purchase hint: on success the cached chapter file is deleted. The place is
		// saved if the book was shown, and the reader closes in either case.
		if (requestCode == 10020) {
			if (resultCode == Activity.RESULT_OK) {
				File cacheFile = new File(this.filePath);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			}
			if ((this.textDraw != null) && (!this.firstTouch) && (this.textDraw.isLoaded())) {
				saveReadProgress(this);
			}
			ReaderSession.getInstance().release();
			finish();
		}

		// 101: clears the selection and lays the text out again.
		if ((requestCode == 101) && (this.textDraw != null)) {
			this.textDraw.clearSelection();
			this.textDraw.reload();
			refreshPages();
		}

		// 231: a place or book chosen in a list. The same file and chapter jump inside TextDraw;
		// otherwise filePath, chapterName and the extension are switched and loadHandler message 2
		// loads the book. Result codes 1, 2 and 4 to 8 start the returned intent and finish.
		if (requestCode == 231) {
			this.isChapterListShown = true;
			if ((resultCode == 0) || (resultCode == 3)) {
				if (data != null) {
					String path = data.getExtras().getString("absolutePath");
					String chapter = data.getExtras().getString("chapterName");

					this.bookExtras = data.getExtras();
					if ((this.filePath.equals(path)) && (this.textDraw != null) &&
					((this.chapterName == null) || (this.chapterName.equals(chapter)))) {
						PageCache.clear();
						long location = this.bookExtras.getLong("location");
						int sectOffset = this.bookExtras.getInt("sectOffset");

						showWaiting(false, 0);
						if (this.textDraw != null) {
							this.textDraw.setLoading(true);
						}
						this.textDraw.jumpTo(location, sectOffset, true, false);
						refreshPages();
					} else {
						this.filePath = data.getExtras().getString("absolutePath");
						this.chapterName = data.getExtras().getString("chapterName");
						int i = this.filePath.lastIndexOf('.');
						if (i >= 0) {
							this.fileExtension = this.filePath.toLowerCase().substring(i);
						}
						this.bookExtras = data.getExtras();

						showWaiting(false, 0);
						if (this.textDraw != null) {
							this.textDraw.setLoading(true);
						}

						if (this.textDraw != null) {
							this.textDraw.setLoading(true);
						}
						this.loadHandler.sendEmptyMessage(2);
					}
				}
				return;
			} else if ((resultCode == 2) || (resultCode == 1) || (resultCode == 5) || (resultCode == 8) || (resultCode == 4) || (resultCode == 6) || (resultCode == 7)) {
				startActivity(data);
				finish();
				return;
			}
		}

		// 1236 and 9990 with RESULT_OK start the returned intent and finish.
		if ((requestCode == 1236) && (resultCode == Activity.RESULT_OK)) {
			hideReadPanel(true);
			startActivity(data);
			finish();
		} else if ((requestCode == 9990) && (resultCode == Activity.RESULT_OK) && (data != null)) {
			hideReadPanel(true);
			startActivity(data);
			finish();
		} else if (requestCode == 1655) {
			if (this.settings.isAutoLoad()) {
				showWaiting(false, 0);
				if (this.textDraw != null) {
					this.textDraw.setLoading(true);
				}
			}
		} else if (requestCode == 10000) {
			if (resultCode == Activity.RESULT_OK) {
				openChapter(data.getIntExtra("chapter_index", 0), false, 0, 0);
			} else if (resultCode == -1430) {
				finish();
			}
		} else if (requestCode == 10010) {
			if (resultCode == Activity.RESULT_OK) {
				openChapterDeferred(data.getIntExtra("chapter_index", 0), false, 0, 0);
			} else if (resultCode == -1430) {
				finish();
			}
		} else if (requestCode == 5698) {
			showWaiting(false, 0);
			if (this.textDraw != null) {
				this.textDraw.setLoading(true);
			}
			this.loadHandler.sendEmptyMessage(1);
		} else {
			// 989 with 45: the chapter identification picked a place. It goes to TextDraw when one
			// exists, otherwise into pendingBundle or the extras so that initialize uses it.
			if ((requestCode == 989) && (resultCode == 45)) {
				Bundle bound = data.getExtras();
				long location = bound.getLong("location");
				int sectOffset = bound.getInt("sectOffset");
				int actualOffset = bound.getInt("actualOffset");
				Logger.info("chapter jump to:" + location);
				this.scrollPosition = location;
				this.scrollOffset = sectOffset;
				try {
					if (this.textDraw != null) {
						this.jumpedByChapter = true;
						this.textDraw.setLocation(location, sectOffset, actualOffset);
						refreshPages();
					} else if (this.pendingBundle != null) {
						this.pendingBundle.putLong("offset", location);
						this.pendingBundle.putInt("index", sectOffset);
						this.pendingBundle.putInt("actualOffset", actualOffset);
					} else {
						this.bookExtras.putLong("location", location);
						this.bookExtras.putInt("sectOffset", sectOffset);
						this.bookExtras.putInt("actualOffset", actualOffset);
					}
				} catch (Exception ex) {
					Logger.error(ex);
				}
			}

			// The login for comments returned 0: the comments kept in book open.
			if ((requestCode == 2) && (resultCode == 0)) {
				openComment(this.book.getName(), this.book.getChapterName());
			}

			// For online books, 1 loads the next chapter with the returned auto modes and -1 goes
			// to the previous one.
			if ((requestCode == 1) && (resultCode == 0) && (getIntent().getExtras().getString("key_primeval_url") != null) && ((getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")) || (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline")))) {
				boolean scroll = false;
				int playbook = 0;
				if (data != null) {
					scroll = data.getBooleanExtra("key_auto_scroll", false);
					playbook = data.getIntExtra("key_auto_playbook", 0);
				}
				loadChapter(scroll, playbook, false);
			}

			if ((requestCode == -1) && (resultCode == 0) && (getIntent().getExtras().getString("key_primeval_url") != null) && ((getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")) || (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline")))) {
				gotoPreviousChapter(true, false);
			}

			// 8100: a new note was saved. Share texts of up to 140 characters are sent, and the
			// note text is stored on favoriteItem and written with the current place through
			// saveFavorite or saveReadingRecord. Highlights and the note overlay are refreshed in
			// every case.
			if (requestCode == 8100) {
				if (resultCode == Activity.RESULT_OK) {
					if ((favoriteItem != null) && (data != null) && (data.getExtras() != null)) {
						this.sinaShareText = data.getStringExtra("share_sina");
						this.bookshopShareText = data.getStringExtra("share_bookshop");
						if (!TextUtils.isEmpty(this.bookshopShareText)) {
							if (this.bookshopShareText.length() > 140) {
								ToastUtil.show(R.string.note_share_error);
							} else {
								this.shareHandler.sendEmptyMessage(1);
							}
						}
						if (!TextUtils.isEmpty(this.sinaShareText)) {
							if (this.sinaShareText.length() > 140) {
								ToastUtil.show(R.string.note_share_error);
							} else {
								this.shareHandler.sendEmptyMessage(2);
							}
						}

						favoriteItem.setNote(data.getStringExtra("note_createorupdata"));
						FavoriteNoteItem note = favoriteItem;
						try {
							long beginOffset = note.getStartPosition();
							long endOffset = note.getEndPosition();
							ReaderState state = buildReaderState();
							if (this.isOnlineChapter) {
								String path = state.path;
								long location = state.location;
								saveFavorite(path, state.percent, state.sectOffset, beginOffset, endOffset);
							} else if (state != null) {
								saveReadingRecord(state.path, state.location, state.percent, state.sectOffset, beginOffset, endOffset);
							}
						} catch (Exception ex) {
							Logger.warn(ex);
						}

						this.textDraw.clearHighlight();

						TextDraw.clearNotes();
						this.textDraw.clearSelection();
						this.textDraw.refreshNotes();
						this.textDraw.invalidate();
					} else {
						this.textDraw.clearHighlight();

						TextDraw.clearNotes();
						this.textDraw.clearSelection();
						this.textDraw.refreshNotes();
						this.textDraw.invalidate();
					}

					if ((this.settingPopup != null) && (this.settingPopup.isShowing())) {
						this.settingPopup.dismiss();
						this.textDraw.setPopupShowing(false);
					}

					System.gc();
				} else {
					System.gc();
				}
				favoriteItem = null;
			} else if (requestCode == 8200) {
				if (resultCode == Activity.RESULT_OK) {
					if ((favoriteItem != null) && (data != null) && (data.getExtras() != null)) {
						this.sinaShareText = data.getStringExtra("share_sina");
						this.bookshopShareText = data.getStringExtra("share_bookshop");
						if (!TextUtils.isEmpty(this.bookshopShareText)) {
							if (this.bookshopShareText.length() > 140) {
								ToastUtil.show(R.string.note_share_error);
							} else {
								this.shareHandler.sendEmptyMessage(1);
							}
						}
						if (!TextUtils.isEmpty(this.sinaShareText)) {
							if (this.sinaShareText.length() > 140) {
								ToastUtil.show(R.string.note_share_error);
							} else {
								this.shareHandler.sendEmptyMessage(2);
							}
						}

						favoriteItem.setNote(data.getStringExtra("note_createorupdata"));
						FavoriteNoteItem note = favoriteItem;
						FavoriteDao favoriteDao = new FavoriteDao();
						favoriteDao.open();
						try {
							favoriteDao.save(note);
						} catch (Exception ex) {
							Logger.error(ex);
						} finally {
							favoriteDao.close();
						}
					}
					System.gc();
				} else {
					System.gc();
				}
				favoriteItem = null;
			} else if (requestCode == 1237) {
				this.settings.setSettingChanged(true);
				// Back from the reading settings: the pages are laid out again at once.
				if (!this.firstTouch && this.textDraw != null) {
					applyLayoutChange(this);
				}
			} else if (requestCode == 888) {
				if ((SessionManager.hasUser()) && (this.commentPanel != null)) {
					this.commentPanel.setOnline();
					this.commentPanel.initPanels();
					this.commentPanel.signIn();
				}
			} else if (requestCode == 999) {
				if ((SessionManager.hasUser()) && (this.commentPanel != null)) {
					this.commentPanel.setOnline();
					this.commentPanel.initPanels();
					this.commentPanel.showCommentPanel();
				}
			} else if ((requestCode == 777) && (SessionManager.hasUser()) && (this.commentPanel != null)) {
				this.commentPanel.setOnline();
				this.commentPanel.initPanels();
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(18);
		FrameLayout layout = (FrameLayout) FrameLayout.inflate(this, R.layout.textbrowser, null);

		// Any running split is stopped and the split service started again.
		SmartSplitChapter.stopSplit();
		Intent intent = new Intent(getApplicationContext(), SmartSplitChapter.class);
		getApplicationContext().startService(intent);

		// The saved instance state goes to pendingBundle and the static savedState to lastBundle;
		// initialize reads both.
		if (savedInstanceState != null) {
			this.pendingBundle = savedInstanceState;
		}
		if (savedState != null) {
			this.lastBundle = savedState;
		}

		this.settings = SettingManager.getInstance();

		this.screen_set = this.settings.getScreenOrientation();
		// While restoring a listening orientation the screen is not switched again.
		if ((savedInstanceState != null) && (savedInstanceState.getBoolean("isListenScreen", false))) {
			this.listenScreen = true;
		} else {
			setScreen(this.screen_set);
		}

		this.scrollMode = (this.settings.getFontSize() + 15);

		setContentView(layout);

		this.contentFrame = ((FrameLayout) findViewById(R.id.main));

		this.bottomBar = findViewById(R.id.text_size_include);
		this.textSizeLabel = ((TextView) findViewById(R.id.text_size));

		this.bottomMenu = findViewById(R.id.tool);
		this.bookmarkToolbar = findViewById(R.id.tool_top);

		this.forwardButton = ((Button) findViewById(R.id.button_forware));
		this.backwardButton = ((Button) findViewById(R.id.button_backwark));
		this.backwardButton.setOnClickListener(this.backwardClickListener);
		this.forwardButton.setOnClickListener(this.forwardClickListener);

		this.bottomPanel2 = ((LinearLayout) findViewById(R.id.content));
		this.drawer = ((CustomDrawer) findViewById(R.id.slidingDrawer));

		this.drawer.addListener(new CommentPanelShowListener(this));
		this.drawer.addListener(new CommentPanelHideListener(this));
		this.drawer.addListener(new DrawerScrollListener(this));

		this.chapterLoader = new ProgressController(this);
		layout.setFocusable(true);
		this.isNeedSkinSwitch = false;
		// super.onCreate runs after the views are bound; filePath, bookExtras and fromSource are
		// read only after it.
		super.onCreate(savedInstanceState);
		applyBackground();

		if (this.bookInfoStore == null) {
			this.bookInfoStore = new ReadRecorder(this);
		}
		this.resources = getResources();

		if (this.settings.isAutoLoad()) {
			TextPanelCache.init();
		}

		// Screen width and height in pixels, passed to every TextDraw.
		this.cursorStart = getResources().getDisplayMetrics().widthPixels;
		this.cursorEnd = getResources().getDisplayMetrics().heightPixels;

		// First TextDraw, without a book source; initialize releases and replaces it.
		this.textDraw = new TextDraw(this, null, this.filePath, null, null, getIntent().getExtras().getInt("chapter_index"), this.chapterName, getReaderKey(), this.cursorStart, this.cursorEnd);
		this.textDraw.init();

		addTextView((RelativeLayout) findViewById(R.id.textbrowseview));
		// The tap-zone hint shows once the reader is laid out: its popup needs the window.
		layout.post(new Runnable() {
			@Override
			public void run() {
				WizardManager.show(TextViewerActivity.this, GuideType.text_viewer);
			}
		});
		setupStatePanel();
		String key_primevalUrl = getIntent().getStringExtra("key_primeval_url");

		// Books opened read-only, from a chapter list or online take chapter and site from the
		// extras; others with a bookshop URL take them from the history row, columns 9 to 12, and
		// reset the reader session to that book.
		if ((this.bookExtras.getBoolean("ro", false)) || ((this.fromSource != null) && ((this.fromSource.equals("chapteractivity")) || (this.fromSource.equals("online"))))) {
			this.chapterIndex = this.bookExtras.getInt("chapterIndex");
			this.siteId = this.bookExtras.getString("siteID");
			this.bookId = this.bookExtras.getString("bookID");
			this.siteFlag = this.bookExtras.getInt("siteFlag");
			ReaderSession session = ReaderSession.getInstance();
			session.reset();
			session.setBookId(this.bookId);
		} else if (!TextUtils.isEmpty(key_primevalUrl)) {
			this.historyDb.open();
			String path = this.filePath;
			Cursor cursor = this.historyDb.queryByPath(path);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				this.chapterIndex = cursor.getInt(9);
				this.siteId = cursor.getString(10);
				this.bookId = cursor.getString(11);
				this.siteFlag = cursor.getInt(12);
				ReaderSession session = ReaderSession.getInstance();
				session.reset();
				session.setBookId(this.bookId);
			}
			if (cursor != null) {
				cursor.close();
			}
			this.historyDb.close();
		}

		// fall back to the "info" file next to the book for the site id
		if (this.siteId == null) {
			String localPath = this.filePath;
			File infoFile = new File(localPath.substring(0, localPath.lastIndexOf('/') + 1) + "info");
			Book localBook = Book.readInfoFile(infoFile);
			if (localBook != null) {
				this.siteId = localBook.getSiteId();
			}
		}

		// Books opened from an archive or from history always take the chapter index from the
		// extras.
		if ((this.fromSource != null) && ((this.fromSource.equals("RARBrowser")) || (this.fromSource.equals("history")))) {
			this.chapterIndex = this.bookExtras.getInt("chapterIndex");
		}
		this.startChapterIndex = this.chapterIndex;

		// Auto scroll comes from the saved instance state when there is one, else from the intent;
		// it is turned off when the static state says it was off, or when AppUtils forbids it.
		this.autoScrolling = (savedInstanceState == null ? getIntent().getBooleanExtra("key_auto_scroll", false) : savedInstanceState.getBoolean("key_auto_scroll"));

		if (((this.autoScrolling) && (savedState != null) && (!savedState.getBoolean("key_auto_scroll", false))) || (AppUtils.shouldDisableAutoScroll(this))) {
			this.autoScrolling = false;
			if (savedState != null) {
				savedState.putBoolean("key_auto_scroll", true);
			}
		}

		// The jump state is taken from the intent on a fresh start or when restoreJump is off; a
		// non-zero state then turns restoreJump off.
		if (((savedInstanceState == null) && (savedState == null)) || (!restoreJump)) {
			this.brightnessLevel = getIntent().getIntExtra("key_jump_state", 0);
		} else {
			this.brightnessLevel = 0;
		}

		// Static state that belongs to another book is dropped.
		if ((savedState != null) && (!matchesSavedState(savedState))) {
			savedState = null;
		}

		if (this.brightnessLevel != 0) {
			restoreJump = false;
		}

		// With a bookshop URL and sync on, the shelf entry is synced; a result of 1 turns sync off
		// for later openings.
		if ((key_primevalUrl != null) && (AppUtils.isSyncEnabled())) {
			String url = decodeUrl(key_primevalUrl);

			String sessionKey = parseBookId(url);

			this.cacheHelper.open(this);
			try {
				int i = this.cacheHelper.sync(url, sessionKey);
				if (i == 1) {
					AppUtils.setSyncEnabled(false);
				}
			} finally {
				this.cacheHelper.close();
			}
		}
		try {
			this.commonConfig = DialogHelper.create(this);
			this.commonConfig.setListener(this.commonCallback);
			this.commonConfig.setViews(new View[] { this.bookmarkToolbar });
			this.bottomPanel = BrightnessController.create(this, this.contentFrame);
			this.bottomPanel.setVisibilityListener(this.commonListener);
			this.autoScroller = PageTurnController.create(this, this.contentFrame);
			this.autoScroller.setListener(this.commonObserver);
		} catch (Throwable e) {
			Logger.error(e);
		}

		// Listening mode comes from key_auto_playbook, or from the bookshop variant when that is
		// set, on a fresh start or with restorePlaybook; otherwise it is off. A non-zero mode sets
		// restorePlaybook and autoPlaying.
		if (((savedInstanceState == null) && (savedState == null)) || (restorePlaybook)) {
			this.autoPlaybook = getIntent().getIntExtra("key_auto_playbook", 0);
			if (this.autoPlaybook == 2) {
				findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
			}

		} else {
			this.autoPlaybook = 0;
		}

		if (getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) != 0) {
			if (((savedInstanceState == null) && (savedState == null)) || (restorePlaybook)) {
				this.autoPlaybook = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0);
			} else {
				this.autoPlaybook = 0;
			}

		}

		if (this.autoPlaybook != 0) {
			restorePlaybook = true;
			this.autoPlaying = true;
		}

		// Opening at a jump state shows no transition.
		if (this.brightnessLevel != 0) {
			overridePendingTransition(0, 0);
		}
		try {
			// Media-mount and screen on/off broadcasts go to mediaReceiver until onDestroy.
			IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
			intentFilter.addAction("android.intent.action.SCREEN_ON");
			intentFilter.addAction("android.intent.action.SCREEN_OFF");
			registerReceiver(this.mediaReceiver, intentFilter);
		} catch (Throwable ex) {
			Logger.warn(ex);
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// 456 is the orientation choice, checked at (orientation + 1) % 3, so setting 2 checks
		// item 0 and setting 0 checks item 1. 460 confirms leaving while a batch download runs,
		// and 457/458 warn that other audio is playing. Any other id gets a loading dialog that
		// cannot be cancelled.
		switch (id) {
			case 456: {
				int checkedItem = (this.settings.getScreenOrientation() + 1) % 3;
				return new DialogBuilder(this).setTitle(R.string.screen_orientation).setSingleChoiceItems(R.array.orientation_option, checkedItem, new CycleScreenListener(this)).setNegativeButton(R.string.common_button_cancel, new CancelDialogListener(this)).create();
			}
			case 460: {
				return new DialogBuilder(this).setTitle(R.string.hite_humoral).setMessage(R.string.hint_exit_textviewer).setPositiveButton(R.string.label_ok, new ExitConfirmListener(this)).setNegativeButton(R.string.label_cancel, new CancelDialogListener(this)).create();
			}
			case 457:
			case 458: {
				DialogBuilder builder = new DialogBuilder(this);
				builder.setTitle(R.string.title_listen_dialog);
				ScrollView scrollView = new ScrollView(this);
				TextView tv = new TextView(this);
				tv.setTextColor(getResources().getColor(R.color.common_black));
				tv.setTextSize(20);
				tv.setPadding(10, 10, 10, 10);
				tv.setText(getString(R.string.hint_other_audio_palying));
				tv.setScrollContainer(true);
				scrollView.addView(tv);
				builder.setView(scrollView);
				builder.setPositiveButton(R.string.common_button_confirm, new ActionDialogListener(this, id));
				builder.setNegativeButton(R.string.common_button_cancel, new CancelDialogListener(this));
				return builder.create();
			}
		}
		LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(this.resources.getString(R.string.common_message_isLoading));
		loadingDialog.setShowProgress(true);
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}

	/**
	 * Id of the orientation dialog, the only one to which onPrepareDialog attaches dismiss and
	 * cancel listeners.
	 */
	private static final int DIALOG_GO_LOADINGCATALOG = 456;


	@Override
	protected void onDestroy() {
		// Releases everything the reader holds: the receiver, the service binding, the auto
		// reader, the notification, the note item, pending handler messages, covers, the split
		// task, TextDraw and its background, popups, CHM files and controllers. The page cache is
		// cleared only when requestExit asked for it.
		try {
			unregisterReceiver(mediaReceiver);
		} catch (Throwable e) {
			Logger.debug(e);
		}

		unbindChapterService();

		if (autoReader != null) {
			autoReader.stop();
		}
		cancelNotification();

		ApplicationInit.setFavoriteManager((FavoriteNoteItem)null);

		ServiceConnector.getInstance().disconnect(getApplicationContext(), SmartSplitChapter.class);

		uiHandler.removeMessages(103);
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
			textDraw.release();
			textDraw = null;
		}

		pendingText = null;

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
			bottomPanel.release();
		}

		if (this.commonConfig != null) {
			DialogHelper commonConfig = this.commonConfig;
		}

		if (autoReader != null) {
			autoReader.release();
		}

		if (clearCacheOnExit) {
			PageCache.clear();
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
		// Keys are routed in a fixed order: listening and auto read first, then the comment
		// drawer, the listen guide, the waiting dialog, the jump hints and auto turns. After that
		// the menu, volume, D-pad and back keys each close the topmost overlay before doing their
		// own job.
		if (iKeyCode == KeyEvent.KEYCODE_MENU && autoPlaying) {
			return true;
		}

		if (autoReader != null && autoReader.handleKey(iKeyCode))
			return true;

		// While listening without a network, any key other than volume stops listening with a
		// toast.
		if(iKeyCode != KeyEvent.KEYCODE_VOLUME_UP && iKeyCode != KeyEvent.KEYCODE_VOLUME_DOWN&& !hasNetwork && autoPlaybook != 0)
		{
			Toast.makeText(getApplicationContext(), R.string.display_end_listening, Toast.LENGTH_SHORT).show();
			autoPlaybook = 0;
			autoPlaying=false;
		}

		// With the comment drawer open, every key is consumed; back closes the reward panel, then
		// the comment panel, then the drawer.
		if (drawer != null && drawer.isOpened()) {
			if (iKeyCode == KeyEvent.KEYCODE_BACK) {
				if (commentPanel.isRewardShowing()) {
					commentPanel.hideRewardPanel(true);
				} else if (commentPanel.isCommentShowing()) {
					commentPanel.hideCommentPanel(true);
				} else {
					drawer.close();
				}
			}

			return true;
		}

		// Dismissing the listen guide recycles its four bitmaps, leaves full screen and starts
		// listening.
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

		// While the waiting dialog shows, keys are consumed, and a running search is cancelled
		// with message 104.
		if (getWaiting().isShowing())
		{
			if (busy)
			{
				uiHandler.sendEmptyMessage(104);
			}
			return true;
		}

		if (firstTouch)
		{
			return true;
		}

		// While a jump hint shows, the key in its direction (volume or D-pad up for the top hint,
		// down for the bottom hint) clicks its jump button; any other key hides the hint and goes
		// on.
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
			// With no hint showing, any key stops a running auto turn and is consumed.
			if(autoScroll || autoScrolling)
			{
				stopAutoTurn(true);

				return true;
			}
		}

		// 菜单
		if (iKeyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key closes the first open overlay in this order; with none open it opens
			// the read menu through showComment.
			if (endRecommendView != null && endRecommendView.getVisibility() == View.VISIBLE) {
				hideHint();
				return true;
			}

			if (autoReader != null && autoReader.isRunning()) {
				return true;
			}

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
				favoriteItem = null;
				return true;
			}

			if (catalogPopup != null && catalogPopup.isShowing())
			{
				catalogPopup.dismiss();
				textDraw.cancelSearch();
				textDraw.clearSearchResult();
				textDraw.invalidate();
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

				textDraw.reload();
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

		// The volume keys turn at most one page per 500 ms and are consumed; popups are closed
		// first. With the bottom menu visible, the key goes on to the base class.
		if (iKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			if ((textDraw != null && textDraw.isAnimating()) || !hasNetwork || isWaiting() || autoPlaying || (autoReader != null && autoReader.isRunning())) {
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
				favoriteItem = null;
				return true;
			}

			if (catalogPopup != null && catalogPopup.isShowing())
			{
				catalogPopup.dismiss();
				textDraw.cancelSearch();
				textDraw.clearSearchResult();
				textDraw.invalidate();
				textDraw.invalidate();
				return true;
			}

			if (bottomMenu.getVisibility() != View.VISIBLE) {
				try {
					long now;
					if ((now = System.currentTimeMillis()) - lastReadTime > 500) {
						lastReadTime = now;
						// Turn mode 0 pages, the other modes scroll.
						if (settings.getTurnPageMode() == 0) {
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
			if ((textDraw != null && textDraw.isAnimating()) || !hasNetwork || isWaiting() || autoPlaying || (autoReader != null && autoReader.isRunning())) {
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
				favoriteItem = null;
				return true;
			}

			if (catalogPopup != null && catalogPopup.isShowing())
			{
				catalogPopup.dismiss();
				textDraw.cancelSearch();
				textDraw.clearSearchResult();
				textDraw.invalidate();
				textDraw.invalidate();
				return true;
			}

			if (bottomMenu.getVisibility() != View.VISIBLE) {
				try {
					long now;
					if ((now = System.currentTimeMillis()) - lastReadTime > 500) {
						lastReadTime = now;
						if (settings.getTurnPageMode() == 0) {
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

		// D-pad right and left stop an auto turn and move one step while the menu is hidden; only
		// left returns here, so right goes on to the base class.
		if (iKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			if(bottomMenu.getVisibility()!=View.VISIBLE )
			{
				stopAutoTurn(true);

				if (settings.getTurnPageMode() == 0) {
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
				stopAutoTurn(true);

				try {
					if (settings.getTurnPageMode() == 0) {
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

		// Every key other than back has been handled by now or goes to the base class here; back
		// closes the overlays in order.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			trackballUsed = false;
		} else {
			return super.onKeyDown(iKeyCode, event);
		}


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
			favoriteItem = null;
			return true;
		}

		if (catalogPopup != null && catalogPopup.isShowing())
		{
			catalogPopup.dismiss();
			textDraw.cancelSearch();
			textDraw.clearSearchResult();
			textDraw.invalidate();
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

			textDraw.reload();
			return true;
		}

		if(findViewById(R.id.LinearLayoutListener)!=null&&findViewById(R.id.LinearLayoutListener).getVisibility()==View.VISIBLE)
		{
			exitFullScreen();
			return true;
		}

		// Back during a batch download asks for confirmation (dialog 460).
		if (BatchDownloadManager.isTaskRunning()) {
			showDialog(460);

			return true;
		}

		// On one device model the window first leaves full screen, and chapterHandler receives
		// message 0 50 ms later instead of requestExit running now.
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
		// Volume key releases are always consumed, so their default action never runs on key-up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyUp(iKeyCode, event);
	}


	@Override
	protected void onPause() {
		AppConstants.onActivityPause(this);
		// A running search is cancelled (message 104).
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(104);
		}

		hideWaiting();
		if(textDraw != null)
			textDraw.setRunning(false);
		if(pageHandler!=null)
		{
			pageHandler.removeMessages(114);
		}

		// When a pinch changed the text size, FileDeleter runs on the primary or secondary path,
		// whichever the settings use.
		if (isFavoriteChecked) {
			try {
				FileDeleter.delete(SettingManager.getInstance().isPrimaryPath() ? SettingManager.getInstance().getPrimaryPath() : SettingManager.getInstance()
						.getSecondaryPath());
			} catch (Exception e) {
				Logger.error(e);
			}
			isFavoriteChecked = false;
		}

		stopAutoTurn(false);

		super.onPause();
		if(isPhoneCallIn&&autoReader!=null)
		{
			autoReader.pause();
		}
		// Only a shown book has its state and place saved, and the save is skipped while syncing;
		// link type 5 with an article id also sends an article sync.
		if (textDraw != null) {
			if (!firstTouch && textDraw.isLoaded()) {
				textDraw.saveState();

				switch (settings.getTurnPageMode()) {
					case 0:
						scrollPosition = textDraw.getPageLocation();
						scrollOffset = textDraw.getPageOffset();
						break;

					case 1:
						scrollPosition = textDraw.getScrollLocation();
						scrollOffset = textDraw.getScrollOffset();
						break;
				}
				readProgress = (int) textDraw.getPercent();

				autoScroll = false;
				if (!isSyncing) {
					saveReadProgress(this);
				}

				String url = decodeUrl(getIntent().getStringExtra("key_primeval_url"));
				String articleId = currentArticleId;
				if (TextUtils.isEmpty(articleId)) {
					articleId = parseArticleId(url);
				}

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

		// With orientation setting 2 and no configuration change under way, the orientation is
		// locked to the current one and screen_set records it (0 portrait, 1 landscape); onResume
		// compares against it.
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


		if (bottomPanel != null) {
			bottomPanel.hide();
		}

	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Only the orientation dialog gets dismiss and cancel listeners here; other ids go to the
		// base class.
		switch (id) {
			case DIALOG_GO_LOADINGCATALOG:
				dialog.setOnDismissListener(new DialogDismissListener(this, id));
				dialog.setOnCancelListener(new DialogCancelRemoveListener(this, id));
				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		uiHandler.sendEmptyMessage(9999);
		// The split service is bound again, an auto reader resumed and full screen reapplied; an
		// open menu or jump panel is closed.
		bindChapterService();
		if(autoReader!=null){
			autoReader.resume();
		}
		applyFullScreen();
		if(this.bottomMenu.getVisibility() == View.VISIBLE){
			hideReadPanel(false);
		}
		if(brightnessView != null && brightnessView.getVisibility()==View.VISIBLE){
			hidePagingSetting();
		}		
		AppConstants.onActivityResume(this);
		if(textDraw!=null && textDraw.isRunning()){
			cancelNotification();
			showListeningNotification();
		}
		// Orientation handling is skipped while listening forced it. With setting 2, a screen that
		// turned since onPause (portrait with screen_set 1, landscape with 0) is set back to 2 and
		// onResume stops there. Other settings are reapplied when screen_set differs, and onResume
		// also stops there.
		if(!listenScreen)
		{
			if(settings.getScreenOrientation() == 2)
			{
				int i = getResources().getConfiguration().orientation;
				// the current orientation differs from the one last set: stop here after switching
				if(i == 1 && screen_set == 1 || i == 2&& screen_set == 0){
					screen_set = 2;
					setScreen(2);
					return;
				}
				screen_set = 2;
				setScreen(2);
			}
			else if(screen_set != settings.getScreenOrientation() ){
				setScreen(settings.getScreenOrientation());
				return;
			}
		}
		// After start-up, a settings change re-adds the text view, clears the layout caches and
		// restores the saved place; otherwise the text is simply laid out again.
		if(!firstTouch){
			if(this.settings.isSettingChanged()){
					
			   try{
				Logger.info("settingchange:open");
				SettingChangeFlag.set(true);
				
				View basicview = findViewById(R.id.textbrowseview);
				((RelativeLayout)basicview).removeView(textDraw);
				addTextView((RelativeLayout)basicview);
			  
				TextLayoutCache.clear();
				textDraw.setLocation(scrollPosition, scrollOffset, actualOffset);
				textDraw.reload();
			  
			   }
				catch(IllegalStateException filenotfoundexception){
					Logger.error(filenotfoundexception);
				}	catch(IllegalArgumentException unsupportedencodingexception)
					{
						Logger.error(unsupportedencodingexception);
					}
			  
				if(statePanel!=null){
						statePanel.initPaint();
					}
				System.gc();
				settings.setSettingChanged(false);
				textDraw.invalidate();
			}
			else if(textDraw==null){
					uiHandler.sendEmptyMessage(1);
				}else if(textDraw!=null)
				{
					textDraw.reload();
					refreshPages();
				}
		}
		
		// 进度条区域
		this.progressBar = (SeekBar) findViewById(R.id.seek);
		findViewById(R.id.panel_jump).setVisibility(View.VISIBLE);
		
			
		// Views of the jump panel, search bar and menu are bound again on every resume.
		brightnessView = findViewById(R.id.jump_panel);
		brightnessView.setOnTouchListener(new ConsumeTouchListener(this));
		jumpHint = ((TextView) findViewById(R.id.tv_percent));
		// Percent text and seek bar show progressPercent, with the bar at percent × 10.
		jumpHint.setText(new StringBuilder(String.valueOf(progressPercent)).append("%").toString());
		jumpHint.setOnClickListener(new JumpPercentClickListener(this));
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
		
		// Menu item 4 toggles day and night mode, so it shows the mode it would switch to.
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
		
		// The skin manager watches this activity only while TextDraw has a background image.
		if(textDraw==null || !textDraw.hasBackgroundImage()){
			SkinManager2.getInstance().unregister();
		}else{
			SkinManager2.getInstance().register(this);
		}
		
		this.applyBackground();
		if(textDraw != null)
		{
			final boolean activityOrientation = (SettingManager.getInstance().getTurnPageMode() == 1 && SettingManager.getInstance().useSoftwareLayer());
			
			if(activityOrientation){
				AppUtils.setLayerType(textDraw, 1);
			}
		}
		if(isOrientationLocked && !textDraw.isAtBookmark() && !this.hasFavorite() && this.bookmarkToolbar != null){
			setBookmarkNormal();
		}
		// A pending reset from BookReadCache closes every overlay, clicks menu item 9 and clears
		// the flag.
		if(BookReadCache.isResetPending())
		{
			if (textDraw!=null && textDraw.isSelecting())
			{
				textDraw.clearSelection();
				textDraw.invalidate();
			}
			if (catalogPopup!=null && catalogPopup.isShowing())
			{
				catalogPopup.dismiss();
			}
			if (drawer!=null && drawer.getVisibility() == View.VISIBLE)
			{
				if (drawer.isOpened()){
					drawer.close();
				}
			}
			if (settingPopup !=null && settingPopup.isShowing())
			{
				settingPopup.dismiss();
				textDraw.setSettingMode(false);
				textDraw.setPreviewMode(false);
				favoriteItem = null;
			}
			if (jumpDialog!=null && jumpDialog.isShowing())
			{
				AppUtils.hideSoftInput(this.jumpInput);
				jumpDialog.dismiss();
			}
			if (brightnessView!=null &&  brightnessView.getVisibility() == View.VISIBLE)
			{
				brightnessView.setVisibility(View.GONE);
			}
			View localView = findViewById(R.id.paging_setting);
			if (localView!=null && localView.getVisibility() == View.VISIBLE)
			{
				findViewById(R.id.paging_setting).setVisibility(View.GONE);
				Animation localAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
				localAnimation.setDuration(150L);
				findViewById(R.id.paging_setting).startAnimation(localAnimation);
				textDraw.reload();
			}

			if (bottomPanel!=null && bottomPanel.isShowing())
			{
				bottomPanel.hide();
			}
			this.findViewById(R.id.text_menu_item_9).performClick();
			BookReadCache.setResetPending(false);
		
		}
		if(isDrawing){
			isDrawing = false;
		}
		if(textDraw!=null && !textDraw.isLoading()){
			showWaiting(false, 0);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves auto scroll, the listening orientation and the place: taken from TextDraw once
		// loaded, else from pendingBundle or the extras. The jump state and payFor are always
		// saved as 0, so a restore neither jumps nor repeats a notice.
		super.onSaveInstanceState(outState);
		outState.putBoolean("key_auto_scroll", autoScroll || autoScrolling);
		outState.putBoolean("isListenScreen", this.listenScreen);
		outState.putInt("key_jump_state", 0);

		if((textDraw!=null) && (!firstTouch) && (textDraw.isLoaded()) && (!textDraw.isLoadFailed())){
			switch(this.settings.getTurnPageMode()) {
				case 1:
					this.scrollPosition = this.textDraw.getScrollLocation();
					this.scrollOffset = this.textDraw.getScrollOffset();
					break;
				case 0:
					this.scrollPosition = this.textDraw.getPageLocation();
					this.scrollOffset = this.textDraw.getPageOffset();
					break;
			}
			this.actualOffset = (int)this.textDraw.getCurrentPosition();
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
		// The first save also fills the static savedState with the book's path, chapter index and
		// name for matchesSavedState; later saves only update its auto-scroll flag.
		if(this.savedState == null){
			this.savedState = new Bundle();
			this.savedState.putAll(outState);
			this.savedState.putString("statePath", getIntent().getStringExtra("absolutePath"));
			this.savedState.putInt("stateChapterIndex", this.chapterIndex);
			this.savedState.putString("stateChapterName", this.chapterName);
			this.savedState.putBoolean("mNoJumpAdjust", this.noJumpAdjust);
		}
		this.savedState.putBoolean("key_auto_scroll", !AppUtils.shouldDisableAutoScroll(this) && (this.autoScroll || this.autoScrolling));
		this.autoPageHandler.removeMessages(0);
	}

	
	@Override
	public boolean onSearchRequested() {
		// The search key opens the search bar, or starts the search when the bar already shows.
		if(this.chapterPanel.getVisibility() != View.VISIBLE){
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
		// Refreshes the progress controller's skin and stops skin updates, or refreshes the
		// page-turn controller when there is no progress controller.
		super.onSkinChanged(isNightMode);
		if (this.chapterLoader != null){
			this.chapterLoader.refreshSkin();
			SkinManager2.getInstance().unregister();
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
		// Records trackball use and leaves the event to the base class.
		this.trackballUsed = true;
		return super.onTrackballEvent(event);
	}
}
