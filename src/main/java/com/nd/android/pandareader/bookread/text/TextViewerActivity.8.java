package com.nd.android.pandareader.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.autoread.AutoReadSession;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.recorder.ReadRecorder;
import com.nd.android.pandareader.bookread.session.ReaderSession;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.text.textpanel.TextPanelCache;
import com.nd.android.pandareader.common.BrightnessController;
import com.nd.android.pandareader.common.DialogHelper;
import com.nd.android.pandareader.common.DialogHelperListener;
import com.nd.android.pandareader.common.PageTurnController;
import com.nd.android.pandareader.common.PageTurnListener;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.VisibilityListener;
import com.nd.android.pandareader.common.sync.BookShelfSync;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder2;
import com.nd.android.pandareader.common.widget.dialog.LoadingDialog;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

/**
 * Text reader screen. Result handling and startup state share static fields (pendingNote,
 * savedState, restoreJump, restorePlaybook), so these outlive a single instance and are read again
 * when the activity is recreated.
 */
public class TextViewerActivity extends ViewerActivity {
	/**
	 * Note being edited while the note editor is open. Cleared in finish() and after every 8100 or
	 * 8200 result, whatever the result code, so a later result never reuses an older note.
	 */
	static FavoriteItem pendingNote;
	private static final int DRAW_TYPE = TextDraw.DRAW_TYPE;
	public static boolean readerActive = true;
	public static Bundle savedState = null;
	private FrameLayout mainLayout;
	SettingManager settings;
	Resources resources;
	private View textSizeLayout;
	private TextView textSizeView;
	private int textSize;
	DialogHelper dialogHelper;
	BrightnessController brightnessController;
	PageTurnController pageTurnController;
	CustomDrawer drawer;
	LinearLayout contentLayout;
	ReadPanelController readPanelController;
	PopupWindow notePopup;
	TextView forwardButton;
	TextView backwardButton;
	public boolean autoScroll;
	ProgressController progressController;
	private ReadRecorder readRecorder;
	public int autoPlaybook;
	TextDraw textDraw = null;
	int jumpSectOffset = 0;
	long jumpLocation = 0L;
	BookShelfSync bookShelfSync = new BookShelfSync();
	View toolView = null;
	View toolTopView = null;
	boolean progressSaved = true;
	private Book book = null;
	private boolean chapterSelected = false;
	private boolean trackballUsed = false;
	private Bundle instanceState = null;
	private Bundle restoredState = null;
	private boolean jumpedByChapter = false;
	boolean listenScreen = false;
	AutoReadSession autoReadSession = null;
	public int jumpState = 0;
	String sinaShareText = null;
	String bookshopShareText = null;
	private int screenWidth = -1;
	private int screenHeight = -1;
	boolean listening = false;
	ServiceConnection serviceConnection = new ReaderServiceConnection(this);
	private View.OnClickListener forwardClickListener = new ForwardClickListener(this);
	private View.OnClickListener backwardClickListener = new BackwardClickListener(this);
	private final BroadcastReceiver systemEventReceiver = new SystemEventReceiver(this);
	private Handler shareHandler = new NoteShareHandler(this);
	public Handler handler = new TextViewerHandler(this);
	Handler viewHandler = new ViewHandler(this);
	private VisibilityListener brightnessListener = new BrightnessVisibilityListener(this);
	private DialogHelperListener dialogHelperListener = new DialogHelperCallback(this);
	private PageTurnListener pageTurnListener = new PageTurnCallback(this);
	Handler extraHandler = new ExtraHandler(this);

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// Set even when the event is not passed on. While a page animation runs the event is
		// dropped and false is returned.
		this.trackballUsed = true;
		if ((this.textDraw != null) && (!this.textDraw.isAnimating())) {
			return this.textDraw.onTrackballEvent(event);
		}
		return false;
	}

	@Override
	protected final void onReachEnd() {
		super.onReachEnd();
		showEndRecommend(-1);
	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.none, R.anim.none);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void finish() {
		super.finish();
		// Static, so it is cleared here to keep a finished reader's note from reaching the next
		// instance.
		pendingNote = null;
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.text_view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// finish() does not return, so the checks below still run for this result.
		if (requestCode == 2010) {
			finish();
		}

		if (this.autoReadSession != null) {
			AutoReadSession session = this.autoReadSession;
		}

		if ((requestCode == 1654) || (requestCode == 1798)) {
			finish();
		}

		if (requestCode == 10020) {
			if (resultCode == -1) {
				File cacheFile = new File(BookFileUtils.getCachePath(this.sourcePath));
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			}
			// Progress is saved only for a loaded book with unsaved changes. This must happen
			// before the session is released.
			if ((this.textDraw != null) && (!this.progressSaved) && (this.textDraw.isLoaded())) {
				saveProgress();
			}
			ReaderSession.getInstance().release();
			finish();
		}

		if ((requestCode == 101) && (this.textDraw != null)) {
			this.textDraw.clearSelection();
			this.textDraw.reload();
			refreshPages();
		}

		if (requestCode == 231) {
			this.chapterSelected = true;
			// For result 0 or 3 the method returns here, even when data is null, so nothing below
			// runs for request 231.
			if ((resultCode == 0) || (resultCode == 3)) {
				if (data != null) {
					String path = data.getExtras().getString("absolutePath");
					String chapter = data.getExtras().getString("chapterName");

					this.bookExtras = data.getExtras();
					// Same file and same chapter (or no chapter yet) means an in-place jump in the
					// current TextDraw. Anything else reloads through loadHandler.
					if ((this.absolutePath.equals(path)) && (this.textDraw != null) &&
					((this.chapterName == null) || (this.chapterName.equals(chapter)))) {
						this.textDraw.getPageCache().clear();
						long location = this.bookExtras.getLong("location");
						int sectOffset = this.bookExtras.getInt("sectOffset");

						showWaiting(false, 0);
						if (this.textDraw != null) {
							this.textDraw.setWaiting(true);
						}
						this.textDraw.jumpTo(location, sectOffset, true, false);
						refreshPages();
					} else {
						this.absolutePath = data.getExtras().getString("absolutePath");
						this.chapterName = data.getExtras().getString("chapterName");
						// For example "Book.TXT" gives ".txt". Without a dot, fileExtension keeps
						// its old value.
						int i = this.absolutePath.lastIndexOf('.');
						if (i >= 0) {
							this.fileExtension = this.absolutePath.toLowerCase().substring(i);
						}
						this.bookExtras = data.getExtras();

						showWaiting(false, 0);
						if (this.textDraw != null) {
							this.textDraw.setWaiting(true);
						}

						if (this.textDraw != null) {
							this.textDraw.setWaiting(true);
						}
						this.loadHandler.sendEmptyMessage(2);
					}
				}
				return;
			} else if ((resultCode == 2) || (resultCode == 1) || (resultCode == 5) || (resultCode == 8) || (resultCode == 4) || (resultCode == 6) || (resultCode == 7)) {
				// For these result codes the returned intent is opened as the next screen and this
				// reader closes.
				startActivity(data);
				finish();
				return;
			}
		}

		// Result -1 is Activity.RESULT_OK.
		if ((requestCode == 1236) && (resultCode == -1)) {
			hideReadPanel(true);
			startActivity(data);
			finish();
		} else if ((requestCode == 9990) && (resultCode == -1) && (data != null)) {
			hideReadPanel(true);
			startActivity(data);
			finish();
		} else if (requestCode == 1655) {
			if (this.settings.isAutoLoad()) {
				showWaiting(false, 0);
				if (this.textDraw != null) {
					this.textDraw.setWaiting(true);
				}
			}
		} else if (requestCode == 10000) {
			if (resultCode == -1) {
				openChapter(data.getIntExtra("chapter_index", 0), false, 0, 0);
			} else if (resultCode == -1430) {
				finish();
			}
		} else if (requestCode == 10010) {
			if (resultCode == -1) {
				openChapterDeferred(data.getIntExtra("chapter_index", 0), false, 0, 0);
			} else if (resultCode == -1430) {
				finish();
			}
		} else if (requestCode == 5698) {
			showWaiting(false, 0);
			if (this.textDraw != null) {
				this.textDraw.setWaiting(true);
			}
			this.loadHandler.sendEmptyMessage(1);
		} else {
			if ((requestCode == 989) && (resultCode == 45)) {
				Bundle bound = data.getExtras();
				long location = bound.getLong("location");
				int sectOffset = bound.getInt("sectOffset");
				int actualOffset = bound.getInt("actualOffset");
				Logger.info("chapter jump to:" + location);
				this.jumpLocation = location;
				this.jumpSectOffset = sectOffset;
				try {
					// A jump is applied at once when TextDraw exists. Otherwise it is stored for a
					// later load. The keys differ by target: "offset"/"index" in instanceState,
					// but "location"/"sectOffset" in bookExtras.
					if (this.textDraw != null) {
						this.jumpedByChapter = true;
						this.textDraw.jumpToOffset(location, sectOffset, actualOffset);
						refreshPages();
					} else if (this.instanceState != null) {
						this.instanceState.putLong("offset", location);
						this.instanceState.putInt("index", sectOffset);
						this.instanceState.putInt("actualOffset", actualOffset);
					} else {
						this.bookExtras.putLong("location", location);
						this.bookExtras.putInt("sectOffset", sectOffset);
						this.bookExtras.putInt("actualOffset", actualOffset);
					}
				} catch (Exception ex) {
					Logger.error(ex);
				}
			}

			if ((requestCode == 2) && (resultCode == 0)) {
				openComment(this.book.getBookId(), this.book.getName());
			}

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

			if (requestCode == 8100) {
				if (resultCode == -1) {
					if ((pendingNote != null) && (data != null) && (data.getExtras() != null)) {
						this.sinaShareText = data.getStringExtra("share_sina");
						this.bookshopShareText = data.getStringExtra("share_bookshop");
						// Empty share text is skipped. Text over 140 characters only shows an
						// error toast, and nothing is sent for that target.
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

						pendingNote.setNote(data.getStringExtra("note_createorupdata"));
						FavoriteItem note = pendingNote;
						try {
							long beginOffset = note.getBeginOffset();
							long endOffset = note.getEndOffset();
							ReaderState state = buildReaderState();
							// Without a location the note goes through saveFavorite. Otherwise it
							// goes through saveReadingRecord. Errors are only logged, so the
							// highlight cleanup below still runs.
							if (this.withoutLocation) {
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

					if ((this.notePopup != null) && (this.notePopup.isShowing())) {
						this.notePopup.dismiss();
						this.textDraw.setPopupShowing(false);
					}

					System.gc();
				} else {
					System.gc();
				}
				pendingNote = null;
			} else if (requestCode == 8200) {
				if (resultCode == -1) {
					if ((pendingNote != null) && (data != null) && (data.getExtras() != null)) {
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

						// Unlike 8100, this path writes the note straight to FavoriteDao. The DAO
						// is closed even if save throws.
						pendingNote.setNote(data.getStringExtra("note_createorupdata"));
						FavoriteItem note = pendingNote;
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
				pendingNote = null;
			} else if (requestCode == 1237) {
				this.settings.setSettingChanged(true);
			} else if (requestCode == 888) {
				if ((SessionManager.isLoggedIn()) && (this.readPanelController != null)) {
					this.readPanelController.refreshAccount();
					this.readPanelController.refreshPanel();
					this.readPanelController.resumeAfterLogin();
				}
			} else if (requestCode == 999) {
				if ((SessionManager.isLoggedIn()) && (this.readPanelController != null)) {
					this.readPanelController.refreshAccount();
					this.readPanelController.refreshPanel();
					this.readPanelController.retryAfterLogin();
				}
			} else if ((requestCode == 777) && (SessionManager.isLoggedIn()) && (this.readPanelController != null)) {
				this.readPanelController.refreshAccount();
				this.readPanelController.refreshPanel();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must come before setContentView, or Android throws.
		getWindow().setSoftInputMode(18);
		FrameLayout layout = (FrameLayout) FrameLayout.inflate(this, R.layout.textbrowser, null);

		SmartSplitChapter.stopSplit();
		Intent intent = new Intent(getApplicationContext(), SmartSplitChapter.class);
		getApplicationContext().startService(intent);

		if (savedInstanceState != null) {
			this.instanceState = savedInstanceState;
		}
		// restoredState keeps this reference even if savedState is set to null further down.
		if (savedState != null) {
			this.restoredState = savedState;
		}

		this.settings = SettingManager.getInstance();

		this.screen_set = this.settings.getScreenOrientation();
		if ((savedInstanceState != null) && (savedInstanceState.getBoolean("isListenScreen", false))) {
			this.listenScreen = true;
		} else {
			setScreen(this.screen_set);
		}

		// The stored font size is an offset from 15. For example, a stored size of 3 gives 18.
		this.textSize = (this.settings.getFontSize() + 15);

		setContentView(layout);

		this.mainLayout = ((FrameLayout) findViewById(R.id.main));

		this.textSizeLayout = findViewById(R.id.text_size_include);
		this.textSizeView = ((TextView) findViewById(R.id.text_size));

		this.toolView = findViewById(R.id.tool);
		this.toolTopView = findViewById(R.id.tool_top);

		this.forwardButton = ((Button) findViewById(R.id.button_forware));
		this.backwardButton = ((Button) findViewById(R.id.button_backwark));
		this.backwardButton.setOnClickListener(this.backwardClickListener);
		this.forwardButton.setOnClickListener(this.forwardClickListener);

		this.contentLayout = ((LinearLayout) findViewById(R.id.content));
		this.drawer = ((CustomDrawer) findViewById(R.id.slidingDrawer));

		this.drawer.addListener(new DrawerOpenListener(this));
		this.drawer.addListener(new DrawerCloseListener(this));
		this.drawer.addListener(new DrawerScrollListener(this));

		this.progressController = new ProgressController(this);
		layout.setFocusable(true);
		this.isNeedSkinSwitch = false;
		// The fields above are assigned before super.onCreate, and TextDraw below is built after
		// it.
		super.onCreate(savedInstanceState);
		applyBackground();

		if (this.readRecorder == null) {
			this.readRecorder = new ReadRecorder(this);
		}
		this.resources = getResources();

		if (this.settings.isAutoLoad()) {
			TextPanelCache.init();
		}

		this.screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = getResources().getDisplayMetrics().heightPixels;

		// A missing "chapter_index" extra reads as 0.
		this.textDraw = new TextDraw(this, null, this.absolutePath, null, null, getIntent().getExtras().getInt("chapter_index"), this.chapterName, getReaderKey(), this.screenWidth, this.screenHeight);
		this.textDraw.init();

		addTextView((RelativeLayout) findViewById(R.id.textbrowseview));
		setupStatePanel();
		String key_primevalUrl = getIntent().getStringExtra("key_primeval_url");

		// Site and book ids come from the extras for "ro" or chapter/online entries. Otherwise
		// they come from the history row for this path (columns 9 to 12) when a primeval URL is
		// present.
		if ((this.bookExtras.getBoolean("ro", false)) || ((this.entrySource != null) && ((this.entrySource.equals("chapteractivity")) || (this.entrySource.equals("online"))))) {
			this.chapterIndex = this.bookExtras.getInt("chapterIndex");
			this.siteId = this.bookExtras.getString("siteID");
			this.bookId = this.bookExtras.getString("bookID");
			this.siteFlag = this.bookExtras.getInt("siteFlag");
			ReaderSession session = ReaderSession.getInstance();
			session.reset();
			session.setBookId(this.bookId);
		} else if (!StringUtils.isEmpty(key_primevalUrl)) {
			this.historyDb.open();
			String path = this.absolutePath;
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
			// The cursor and the database are closed whether or not a row was found.
			if (cursor != null) {
				cursor.close();
			}
			this.historyDb.close();
		}

		// fall back to the "info" file next to the book for the site id
		if (this.siteId == null) {
			String localPath = this.absolutePath;
			File infoFile = new File(localPath.substring(0, localPath.lastIndexOf('/') + 1) + "info");
			Book localBook = Book.readInfoFile(infoFile);
			if (localBook != null) {
				this.siteId = localBook.getSiteId();
			}
		}

		if ((this.entrySource != null) && ((this.entrySource.equals("RARBrowser")) || (this.entrySource.equals("history")))) {
			this.chapterIndex = this.bookExtras.getInt("chapterIndex");
		}
		// Fixed here, after every source above has had its chance to set chapterIndex.
		this.startChapterIndex = this.chapterIndex;

		this.autoScroll = (savedInstanceState == null ? getIntent().getBooleanExtra("key_auto_scroll", false) : savedInstanceState.getBoolean("key_auto_scroll"));

		// Auto-scroll is turned off when the saved state has it off, or when AppUtils says to
		// disable it. In that case the saved flag is set back to true.
		if (((this.autoScroll) && (savedState != null) && (!savedState.getBoolean("key_auto_scroll", false))) || (AppUtils.shouldDisableAutoScroll(this))) {
			this.autoScroll = false;
			if (savedState != null) {
				savedState.putBoolean("key_auto_scroll", true);
			}
		}

		// The intent's jump state is used on a fresh start or when restoreJump is false. A restore
		// with restoreJump true starts with no jump.
		if (((savedInstanceState == null) && (savedState == null)) || (!restoreJump)) {
			this.jumpState = getIntent().getIntExtra("key_jump_state", 0);
		} else {
			this.jumpState = 0;
		}

		// A savedState that matchesSavedState rejects is dropped, so later reads of it see null.
		if ((savedState != null) && (!matchesSavedState(savedState))) {
			savedState = null;
		}

		if (this.jumpState != 0) {
			// With restoreJump false, a later recreation reads key_jump_state from the intent
			// again.
			restoreJump = false;
		}

		if ((key_primevalUrl != null) && (AppUtils.isSyncEnabled())) {
			String url = resolveUrl(key_primevalUrl);

			String sessionKey = buildSessionKey(url);

			this.bookShelfSync.open(this);
			try {
				int i = this.bookShelfSync.sync(url, sessionKey);
				// A result of 1 turns sync off app-wide, so later launches skip this block. The
				// sync helper is closed even if sync throws.
				if (i == 1) {
					AppUtils.setSyncEnabled(false);
				}
			} finally {
				this.bookShelfSync.close();
			}
		}
		// One catch covers all three controllers. If an earlier create throws, the later
		// controllers stay null and onCreate goes on.
		try {
			this.dialogHelper = DialogHelper.create(this);
			this.dialogHelper.setListener(this.dialogHelperListener);
			this.dialogHelper.setViews(new View[] { this.toolTopView });
			this.brightnessController = BrightnessController.create(this, this.mainLayout);
			this.brightnessController.setVisibilityListener(this.brightnessListener);
			this.pageTurnController = PageTurnController.create(this, this.mainLayout);
			this.pageTurnController.setListener(this.pageTurnListener);
		} catch (Throwable e) {
			Logger.error(e);
		}

		if (((savedInstanceState == null) && (savedState == null)) || (restorePlaybook)) {
			this.autoPlaybook = getIntent().getIntExtra("key_auto_playbook", 0);
			// Only the plain playbook extra with value 2 shows the black layer. The bookshop value
			// set below never does.
			if (this.autoPlaybook == 2) {
				findViewById(R.id.layout_black).setVisibility(0);
			}

		} else {
			this.autoPlaybook = 0;
		}

		// A nonzero bookshop value overrides key_auto_playbook under the same
		// fresh-start-or-restorePlaybook rule.
		if (getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) != 0) {
			if (((savedInstanceState == null) && (savedState == null)) || (restorePlaybook)) {
				this.autoPlaybook = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0);
			} else {
				this.autoPlaybook = 0;
			}

		}

		if (this.autoPlaybook != 0) {
			// With restorePlaybook true, a recreated activity takes the playbook value from the
			// intent again instead of 0.
			restorePlaybook = true;
			this.listening = true;
		}

		if (this.jumpState != 0) {
			overridePendingTransition(0, 0);
		}
		// Registration failure is only logged, and the reader still opens.
		try {
			IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
			intentFilter.addAction("android.intent.action.SCREEN_ON");
			intentFilter.addAction("android.intent.action.SCREEN_OFF");
			registerReceiver(this.systemEventReceiver, intentFilter);
		} catch (Throwable ex) {
			Logger.warn(ex);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 456: {
				// The list index is shifted from the stored orientation. For example, -1 gives 0,
				// 0 gives 1, 1 gives 2, and 2 wraps to 0.
				int checkedItem = (this.settings.getScreenOrientation() + 1) % 3;
				return new DialogBuilder2(this).setTitle(R.string.screen_orientation).setSingleChoiceItems(R.array.orientation_option, checkedItem, new OrientationSelectListener(this)).setNegativeButton(R.string.common_button_cancel, new OrientationCancelListener(this)).create();
			}
			case 460: {
				return new DialogBuilder2(this).setTitle(R.string.hite_humoral).setMessage(R.string.hint_exit_textviewer).setPositiveButton(R.string.label_ok, new ExitConfirmListener(this)).setNegativeButton(R.string.label_cancel, new ExitCancelListener(this)).create();
			}
			case 457:
			case 458: {
				DialogBuilder2 builder = new DialogBuilder2(this);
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
				// Ids 457 and 458 share one dialog. The id is passed on so the confirm listener
				// can tell them apart.
				builder.setPositiveButton(R.string.common_button_confirm, new ListenConfirmListener(this, id));
				builder.setNegativeButton(R.string.common_button_cancel, new ListenCancelListener(this));
				return builder.create();
			}
		}
		// Any other id gets a loading dialog that cannot be cancelled.
		LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(this.resources.getString(R.string.common_message_isLoading));
		loadingDialog.setShowProgress(true);
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}
}
