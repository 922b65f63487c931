/*
 * Runs the bookshelf screen. It lists the current shelf folder into fileList, pages that list
 * across a ViewPager of table layouts of cover cells, and overlays download progress, unread
 * badges and edit, search and list modes. loadFiles rebuilds fileList, setCurrentPage refreshes
 * the pager adapter, and fillPage binds each page's cells through bindBookItem. A cell maps to a
 * fileList index as rowsPerPage*columnCount*page + row*columnCount + col, so calculateLayoutSize
 * must have set both counts before any index math; several methods compute them when either is
 * zero. The flags isEditMode, isSearchMode, isListMode and isRootFolder are shared state read by
 * the title, up button, key and touch handlers, and onResume's receiver and service bindings are
 * undone in onPause.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.AppFeatures;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.db.ReadProgressDb;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.store.StoreInitializer;
import com.nd.android.pandareader.bookread.pdf.view.PdfViewActivity;
import com.nd.android.pandareader.bookread.record.ReadRecorder;
import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.AccountHelper;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.ItemClickFactory;
import com.nd.android.pandareader.common.ServiceConnector;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.data.BookShelfSync;
import com.nd.android.pandareader.common.widget.CircleFlowIndicator;
import com.nd.android.pandareader.common.widget.dialog.AppDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareader.download.DownloadStateListener;
import com.nd.android.pandareader.download.FontDownloadTask;
import com.nd.android.pandareader.favorite.BookMarkDao;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.home.PushAlarmScheduler;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader.misc.skin.SkinManager2;
import com.nd.android.pandareader.plugin.PluginManager;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.shakeshare.ShakeShareGroup;
import com.nd.android.pandareader.zone.AdManager;
import com.nd.android.pandareader.zone.ZoneSession;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.thirdpart.SearchPanel;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.DeviceInfoUtil;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nd.android.support.v4.view.ViewPager;

/**
 * When it is hosted inside Pandareader (found through getParent), the back and menu keys hand
 * control to that parent instead of finishing this activity.
 */
public class BookShelfActivity extends BaseActivity {

	/** 该Activity的onResume()是否已被调用过 **/
	private static boolean hasResumedOnce = false;
	/**
	 * Static, so it is shared across instances. onCreate or loadFiles creates it, and onDestroy
	 * stops it and sets it to null. While it is null, loadCover does nothing, so no cover is
	 * queued.
	 */
	static CoverLoader coverLoader = null;
	public static boolean isStarted = false;

	BookShelfPagerAdapter pageAdapter;

	private boolean isServiceBound;

	private DownloadServiceConnection downloadServiceConnection;

	ViewPager shelfPager;

	View listContainer;

	private BookShelfSync helperManager;

	CircleFlowIndicator flowIndicator;
	private boolean isEditingTitle;

	FilterConfig fileFilter;

	int tempIndex;

	boolean isSearchPanelShown;

	View searchPanel;

	AsyncTask pdfLoadTask;

	LinearLayout syncButtonPanel;

	PopupWindow popupWindow;

	boolean isFirstLaunch;

	ImageView syncIcon;

	SyncLabelView syncLabel;

	ReadRecorder bookReadManager;

	Activity hostActivity;

	BookShelfTableLayout currentTableLayout;
	/**
	 * Files in display order. Every cell's tag index and every offset from getItemOffset is a
	 * position in this list, so renames replace entries in place at the same index instead of
	 * reordering.
	 */
	ArrayList fileList;

	FileBrowser fileBrowser;

	View editItemView;

	/**
	 * Both stay zero until calculateLayoutSize runs. Methods that derive indices test for zero and
	 * compute the counts first, which also keeps the division in updateDownloadProgress from
	 * dividing by zero.
	 */
	int rowsPerPage;
	int columnCount;

	BookShelfLayoutHelper layoutHelper;

	File currentFolder;

	BookShelfListener bookShelfListener;

	BookMarkDao favoriteManager;

	/**
	 * createDeleteDialog casts this to File, so it must hold the file to delete before dialog 0 is
	 * created.
	 */
	Object deleteTarget;
	private final int defaultPosition = -1;
	boolean isEditMode = false;

	FavoriteDao favoriteDbHelper = new FavoriteDao();
	int currentPageIndex = 0;

	/**
	 * Download records read from MagazineStore by loadDownloadItems. Cells consult them only while
	 * isRootFolder is true.
	 */
	List downloadList = null;
	File pendingFile = null;

	boolean isRootFolder = true;

	/**
	 * onCreate fills this with the shelf listener and three data helpers. Renames pass it to
	 * FirstRunChecker.renameFile, and list mode hands it to the list adapter.
	 */
	List managerList = new ArrayList();

	int lastPosition = 0;

	FontDownloadTask downloadService = null;

	Animation fadeInAnimation = new AlphaAnimation(0, 1);

	BookShelfLock listAdapter = null;

	/**
	 * renameFile refills this with the renamed folder's children.
	 */
	private List < File > selectedFiles = new ArrayList();

	String searchKeyword = null;

	/**
	 * While true, dispatchTouchEvent consumes the next ACTION_DOWN and clears the flag, and
	 * showSearchPanel keeps the current keyword instead of clearing it.
	 */
	boolean isTouchLocked = false;
	boolean isSearchMode = false;
	boolean isListMode = false;
	/**
	 * True while list mode shows a search result rather than a folder. In that state updateTitle
	 * shows the search-results label, onResume does not reload listPath, and back restores
	 * pendingFile.
	 */
	boolean isListRefreshPending = false;
	String listPath = null;

	ZoneSession zoneSession = null;

	/**
	 * Maps a book title to an Integer count. loadBookCounts rebuilds it from ReadProgressDb, and
	 * updateNewBadge looks titles up in it.
	 */
	HashMap newBookCounts = new HashMap();

	/**
	 * At the root, loadFiles leaves out a folder whose absolute path equals this, ignoring case.
	 * Null or empty excludes nothing.
	 */
	private String excludedFolderPath = null;

	private SearchTextWatcher searchTextWatcher = null;

	BookShelfDragHelper lockScreenGuard = null;
	SearchPanelController searchPanelController = null;
	/**
	 * Maps a download key to an Integer progress. loadDownloadItems copies these values onto the
	 * matching fresh records and then replaces the map. onDestroy sets it to null.
	 */
	HashMap downloadProgressMap = new HashMap();
	boolean hasPendingUpdate = false;

	/**
	 * Stays true only through the first loadFiles, so cleanHiddenFiles shows no waiting indicator
	 * on the initial load.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Loaded from the book_type array on the first refreshCovers that meets a root folder.
	 */
	private String [] bookTypeNames = null;
	/**
	 * Each handler and listener below is built once per activity around this instance, and the
	 * same objects are reused for every page and cell.
	 */
	Handler mainHandler = new MainHandler(this);
	View.OnClickListener reloadCallback = new ReloadListener(this);
	View.OnClickListener syncClickListener = new SyncClickListener(this);

	Handler shelfHandler = new ShelfMessageHandler(this);
	Handler refreshHandler = new TypefaceListListener(this);
	private Handler viewHandler = new ViewUpdateHandler(this);
	DownloadStateListener downloadNotifier = new DownloadNotifier(this);
	Handler downloadHandler = new DownloadHandler(this);
	View.OnClickListener itemTouchListener = new ItemTouchListener(this);

	Handler searchHandler = new SearchHandler(this);
	private View.OnClickListener coverClickListener = new CoverClickListener(this);

	/**
	 * fillPage creates this the first time and then shares it with every newly inflated cell:
	 * match-parent size with weight 1, so the cells of a row split its width evenly.
	 */
	LinearLayout.LayoutParams itemLayoutParams = null;
	private TableLayout.LayoutParams rowLayoutParams = null;
	FileListener fileListener = new FileChangeListener(this);
	BookShelfController shelfListener = new ShelfControllerListener(this);
	MenuPanel menuPanel = new MenuPanelListener(this);
	private FolderPanel folderPanel = new FolderPanelListener(this);
	ScrollListener scrollListener = new ScrollListenerImpl(this);
	View.OnClickListener sortClickListener = new SortClickListener(this);
	View.OnTouchListener coverTouchListener = new CoverTouchListener(this);

	private Handler closeHandler = new CloseHandler(this);

	/**
	 * Registered in onResume and unregistered in onPause, so the two calls must stay paired.
	 */
	private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);

	/**
	 * Closes folder-title editing only when renameFile succeeds or finds the name unchanged.
	 * Otherwise the editor stays open and false is returned. On success the edit text is reset to
	 * the name now stored at the view's tagged index, the keyboard and edit panel are hidden, and
	 * the plain title shows that name.
	 */
	final boolean finishTitleEdit() {
		boolean finished = false;

		if (this.editItemView != null && renameFile()) {
			// A null tag leaves the title empty. Otherwise the tag is the fileList index, which
			// renameFile has already pointed at the renamed File.
			String itemName = this.editItemView.getTag() == null
					? ""
					: ((File) this.fileList.get(((Integer) this.editItemView.getTag()).intValue())).getName();
			EditText editText = (EditText) this.editItemView.findViewById(R.id.shelf_edit_tilte);
			editText.setText(itemName);
			AppUtils.hideSoftInput(editText);

			this.editItemView.findViewById(R.id.panel_shelf_edit_title).setVisibility(View.GONE);
			// Focus moves to a separate view so the EditText no longer holds it. Layouts without
			// that view skip this step.
			View focusView = this.editItemView.findViewById(R.id.view_focus);
			if (focusView != null) {
				editText.clearFocus();
				focusView.setVisibility(View.VISIBLE);
				focusView.requestFocus();
				focusView.requestFocusFromTouch();
			}

			TextView folderTitle = (TextView) this.editItemView.findViewById(R.id.edit_folder_title);
			folderTitle.setVisibility(View.VISIBLE);
			folderTitle.setText(itemName);

			this.isEditingTitle = false;
			finished = true;
		}

		return finished;
	}

	/**
	 * Builds the confirmation that onCreateDialog returns for id 0. Its message comes from
	 * FirstRunChecker for deleteTarget, and OK and Cancel are handled by listeners bound to this
	 * activity.
	 */
	final Dialog createDeleteDialog() {
		File file = (File) this.deleteTarget;
		String hint = FirstRunChecker.getDeleteHint(file, this);
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		dialogBuilder.setTitle(getString(R.string.delete_hint)).setMessage(hint)
				.setPositiveButton(R.string.OK, new DeleteOkListener(this))
				.setNegativeButton(R.string.cancel, new DeleteCancelListener(this));
		return dialogBuilder.create();
	}

	/**
	 * Renames the file behind editItemView to the EditText text in the same parent directory. It
	 * returns false and restores the old name on empty or whitespace-only text, on a name taken by
	 * an existing file, or on a failed rename. It returns true without touching the disk when the
	 * stored title already equals the text.
	 */
	private boolean renameFile() {
		boolean flag = false;

		if (this.editItemView != null) {
			EditText editText = (EditText) this.editItemView.findViewById(R.id.shelf_edit_tilte);
			Integer pos = (Integer) this.editItemView.getTag();
			String oldName;

			if (pos != null) {
				File file = (File) this.fileList.get(pos.intValue());
				if (file != null) {
					oldName = file.getName();
					String newName = editText.getText().toString();
					if (TextUtils.isEmpty(newName) || newName.trim().equals(""))
					{
						ToastUtil.show(R.string.edit_name_failed_for_empty_name);
						editText.setText(oldName);
						editText.setSelection(oldName.length());
						return flag;
					}
					// The comparison ignores case, so changing only letter case counts as
					// unchanged and nothing is renamed.
					if (FirstRunChecker.getTitle(oldName).equalsIgnoreCase(newName)) {
						flag = true;
						return flag;
					}
					// Only the four built-in category folders are checked with the download
					// service, and only when downloadService is connected. A RemoteException is
					// logged and the rename goes ahead.
					if (file.isDirectory()) {
						String folderName = file.getName();
						if ((folderName.equals(getString(R.string.label_novel)) || folderName.equals(getString(R.string.label_cartoon)) || folderName.equals(getString(R.string.label_magazine)) || folderName.equals(getString(R.string.label_book))) &&
								this.downloadService != null) {
							try {
								// 正在下载的分类目录不能改名
								if (this.downloadService.isFolderInUse(folderName)) {
									ToastUtil.show(R.string.hint_dirinused);
									return flag;
								}
							} catch (RemoteException e) {
								Logger.debug(e);
							}
						}
					}
					String absolutePath = file.getAbsolutePath();
					// The parent path is the absolute path minus the old name, keeping the
					// trailing separator. With /sd/shelf/old and the text new, the target becomes
					// /sd/shelf/new.
					String parentPath = absolutePath.substring(0, absolutePath.length() - oldName.length());
					String newPath = (new StringBuilder(String.valueOf(parentPath))).append(editText.getText()).toString();
					File newFile = new File(newPath);
					// An existing target, like a RENAME_FAILED result, falls through to the
					// same-name failure toast below.
					if (!newFile.exists()) {
						List list = this.managerList;
						int result = FirstRunChecker.renameFile(file, newPath, list);
						if (result != FirstRunChecker.RENAME_FAILED) {
							// selectedFiles is rebuilt from the renamed folder's children, listed
							// through FileNameFilter.
							this.selectedFiles.clear();
							File[] children = FileDeleter.listFiles(newFile, new FileNameFilter(this), false);
							for (int i = 0; i < children.length; i++) {
								this.selectedFiles.add(children[i]);
							}

							// The new File takes the old one's index, so cell tags stay valid. The
							// current page is then rebound.
							this.fileList.remove(file);
							this.fileList.add(pos.intValue(), newFile);
							TextView textView = (TextView) this.editItemView.findViewById(R.id.edit_folder_title);
							textView.setText(newFile.getName());
							setCurrentPage(this.shelfPager.getCurrentItem());
							flag = true;
							return flag;
						}
					}

					ToastUtil.show(R.string.edit_name_failed_for_same_name);
					editText.setText(oldName);
					editText.setSelection(oldName.length());
				}
			}
		}
		return flag;
	}

	/**
	 * Returns true in list mode or without an adapter, and also when the page had to be scrolled
	 * back to hide the search header. Returns false after closing search when the page was already
	 * at the header offset, when the page is not a table layout, or when no page view exists.
	 */
	final boolean dismissSearch() {
		if ((this.isListMode) || (pageAdapter == null)) {
			return true;
		}

		View layout = pageAdapter.getPageView(this.shelfPager.getCurrentItem());
		if (layout != null) {
			if (((View) layout.getParent()).findViewById(R.id.search_text) != null) {
				((View) layout.getParent()).findViewById(R.id.search_text).clearFocus();
				AppUtils.hideSoftInput(((View) layout.getParent()).findViewById(R.id.search_text));
			}
			closeSearchPanel();
			focusHideButton();
			if (layout instanceof BookShelfTableLayout) {
				// 书架顶部留出 300dp 的搜索栏区域
				if (((View) layout.getParent().getParent()).getScrollY() != AppUtils.dipToPx(300.0F)) {
					setScrollLocked((BookShelfScrollView) layout.getParent().getParent(), true);
					((View) layout.getParent().getParent()).scrollTo(0, AppUtils.dipToPx(300.0F));
					return true;
				}
			}
		}

		return false;
	}

	final void refreshNewBookCounts() {
		loadBookCounts(this.newBookCounts);
	}

	/**
	 * INVISIBLE keeps the indicator's space. It is hidden in list mode, without an adapter, or
	 * when there is only one page.
	 */
	final void updateIndicator() {
		if (this.flowIndicator != null) {
			if ((this.isListMode) || (this.pageAdapter == null)
					|| (this.pageAdapter.getPageCount() == 1))
				this.flowIndicator.setVisibility(View.INVISIBLE);
			else
				this.flowIndicator.setVisibility(View.VISIBLE);
		}
	}

	final void setParentVisible() {
		Activity parent = getParent();
		if ((parent != null) && ((parent instanceof Pandareader)))
			((Pandareader) parent).toggleMenu(true);
	}

	/**
	 * Switches to edit mode. It closes search, unregisters skin updates (exitEditMode registers
	 * them again), pauses root-folder records in states 0 and 3, turns the top button into the
	 * complete button, and rebinds every created page so delete buttons and dragging appear.
	 */
	static void enterEditMode(BookShelfActivity activity) {
		activity.dismissSearch();
		SkinManager2.getInstance().unregister();
		// 进入编辑模式时暂停正在下载和等待下载的任务
		if (activity.isRootFolder && activity.downloadList != null && activity.downloadList.size() > 0) {
			for (int i = 0; i < activity.downloadList.size(); i++) {
				DownloadData downloadData = (DownloadData) activity.downloadList.get(i);
				if (downloadData != null) {
					switch (downloadData.getState()) {
						case 0:
						case 3:
							try {
								// A RemoteException is logged and the remaining records are still
								// processed.
								activity.downloadService.pauseDownload(downloadData.getId(), downloadData.getKey());
							} catch (RemoteException e) {
								Logger.error(e);
							}
							break;
						default:
							break;
					}
				}
			}
		}
		activity.isEditMode = true;
		activity.updateSortPanel();
		Button completeButton = (Button) activity.findViewById(R.id.shelf_complete_button);
		if (completeButton != null) {
			completeButton.setText(R.string.pad_text_complete);
			completeButton.setBackgroundResource(R.drawable.shelf_topbutton_blue_selector);
			completeButton.requestLayout();
		}
		// The current page's table layout is cached in currentTableLayout. If it exists, every
		// page the adapter has created is rebound, and missing pages are skipped.
		activity.currentPageIndex = ((ViewPager) activity.findViewById(R.id.shelf_viewflow)).getCurrentItem();
		activity.currentTableLayout = (BookShelfTableLayout) activity.pageAdapter.getPageView(activity.currentPageIndex);
		if (activity.currentTableLayout != null) {
			for (int i = 0; i < activity.pageAdapter.getPageCount(); i++) {
				BookShelfTableLayout tableLayout = (BookShelfTableLayout) activity.pageAdapter.getPageView(i);
				if (tableLayout != null) {
					activity.bindPageLayout(tableLayout, i);
				}
			}
		}
		// The ReadRecorder is created on first need. Its d() call is made both here and in
		// exitEditMode.
		if (activity.bookReadManager == null) {
			activity.bookReadManager = new ReadRecorder(activity);
		}
		activity.bookReadManager.d();
	}

	/**
	 * Returns the first fileList index of page index. With 4 rows of 3 columns, page 2 starts at
	 * 4*3*2 = 24.
	 */
	private int getItemOffset(int index) {
		if (this.columnCount == 0 || this.rowsPerPage == 0) {
			calculateLayoutSize();
		}

		return this.rowsPerPage * this.columnCount * index;
	}

	/**
	 * Reads the index stored in the cover's BookShelfItemTag. Any failure, such as a missing
	 * cover, a missing tag or a tag of another type, yields -1, which renameBook reports as an
	 * error.
	 */
	private static int getCoverItemIndex(View item) {
		try {
			BookShelfImageView cover = (BookShelfImageView) item.findViewById(R.id.shelf_cover);
			return ((BookShelfItemTag) cover.getTag()).getIndex();
		}
		catch (Exception e) {
		}

		return -1;
	}

	/**
	 * Walks the current page's cells in row-major order and returns the position within the page,
	 * not the fileList index, of the first cover whose tag key equals key. With 3 columns, a match
	 * at row 1, column 2 returns 5. It returns -1 on reaching a cell past the end of fileList or
	 * when nothing matches.
	 */
	static int findItemByKey(BookShelfActivity activity, String key) {
		BookShelfTableLayout tableLayout = (BookShelfTableLayout) activity.pageAdapter.getPageView(activity.shelfPager.getCurrentItem());
		int position = 0;
		for (int i = 0; i < tableLayout.getChildCount(); i++) {
			LinearLayout rowLayout = (LinearLayout) tableLayout.getChildAt(i);
			for (int j = 0; j < rowLayout.getChildCount(); j++) {
				// Cells past fileList hold no current book, so the scan stops before reading their
				// tags.
				if (activity.getItemOffset(activity.shelfPager.getCurrentItem()) + activity.columnCount * i + j >= activity.fileList.size()) {
					return -1;
				}
				if (((BookShelfItemTag) rowLayout.getChildAt(j).findViewById(R.id.shelf_cover).getTag()).getKey().equals(key)) {
					return position;
				}
				position++;
			}
		}
		return -1;
	}

	/**
	 * Fills one cell for fileList[itemIndex]: name, cover, download overlay for unfinished root
	 * downloads, tag (index, file, download key), click handlers, delete button and badge. The
	 * default cover is set first, so the cell shows it until a cached or loaded cover replaces it.
	 */
	private void bindBookItem(View dataView, int itemIndex) {
		File file = (File) this.fileList.get(itemIndex);
		String bookName = file.getName();
		String bookPath = file.getAbsolutePath();

		TextView nameView = (TextView) dataView.findViewById(R.id.book_name);
		FirstRunChecker.showBookName(bookPath, nameView, this.layoutHelper.getNameStyle());

		BookShelfImageView coverView = (BookShelfImageView) dataView.findViewById(R.id.shelf_cover);
		// -1 means no progress overlay. It is reset because fillPage reuses cells that still carry
		// the previous item's progress.
		coverView.setDownloadProgress(-1);
		int downloadProgress = -1;
		String downloadKey = "";

		// The first unfinished record whose path equals this file, ignoring case, supplies the
		// progress and key. Files with no match keep -1 and an empty key.
		if ((this.isRootFolder) && (this.downloadList != null) && (!this.downloadList.isEmpty())) {
			for (int i = 0; i < this.downloadList.size(); ++i) {
				DownloadData downloadData = (DownloadData) this.downloadList.get(i);
				// A finished download (state 2) is a book: no overlay, no key, a tap opens it.
				if ((downloadData != null) && (downloadData.getState() != DownloadData.STATE_FINISHED) && (downloadData.getPath().equalsIgnoreCase(((File) this.fileList.get(itemIndex)).getPath()))) {
					downloadProgress = downloadData.getProgress();
					downloadKey = downloadData.getKey();
					break;
				}
			}
		}

		coverView.setDownloadProgress(downloadProgress);
		coverView.setBookName(bookName);
		coverView.setBookPath(bookPath);
		coverView.setImageDrawable(BookCoverCache.getInstance().getDefaultCover(file.getAbsolutePath()));

		// The download panel is inflated from its ViewStub only the first time it is needed. After
		// that it is found directly and only shown or hidden.
		View downloadPanel = dataView.findViewById(R.id.shelf_download_layout);
		boolean isDownloading = false;
		if ((this.isRootFolder) && (this.downloadList != null) && (this.downloadList.size() > 0)) {
			for (int i = 0; i < this.downloadList.size(); ++i) {
				DownloadData downloadData = (DownloadData) this.downloadList.get(i);
				if (downloadData.getState() != DownloadData.STATE_FINISHED && downloadData.getPath().equalsIgnoreCase(((File) this.fileList.get(itemIndex)).getPath())) {
					if (downloadData != null) {
						ImageView coverImg = (ImageView) dataView.findViewById(R.id.shelf_cover);
						if (downloadPanel == null) {
							((ViewStub) dataView.findViewById(R.id.shelf_book_item_download)).setVisibility(View.VISIBLE);
							downloadPanel = dataView.findViewById(R.id.shelf_download_layout);
						}

						int state = downloadData.getState();
						TextView downloadLabel = (TextView) dataView.findViewById(R.id.shelf_download_textview);

						// State 5 shows the error label in smaller text. Every other state shows
						// the progress as a percentage, so 42 becomes "42%".
						if (state == 5) {
							downloadLabel.setTextSize(12.0F);
							downloadLabel.setTextColor(-65536);
							downloadLabel.setText(R.string.label_download_error);
						}
						else {
							downloadLabel.setTextSize(16.0F);
							downloadLabel.setTextColor(-16711936);
							downloadLabel.setText(new StringBuilder(String.valueOf(downloadData.getProgress())).append("%").toString());
						}
						ImageView progressIcon = (ImageView) dataView.findViewById(R.id.img_download_state);
						if (progressIcon != null) {
							// States 0, 3 and 1 each get their own icon, and any other state uses
							// the downloading icon.
							switch (state) {
								case 0:
									progressIcon.setImageResource(R.drawable.download_state_downloading);
									break;
								case 3:
									progressIcon.setImageResource(R.drawable.download_state_waiting);
									break;
								case 1:
									progressIcon.setImageResource(R.drawable.download_state_paused);
									break;
								default:
									progressIcon.setImageResource(R.drawable.download_state_downloading);
							}
						}

						downloadPanel.setVisibility(View.VISIBLE);
						((BookShelfImageView) coverImg).setDownloadProgress(downloadData.getProgress());
						isDownloading = true;
					}
					break;
				}
			}

		}

		// The panel is hidden only if it was ever inflated. A cell that never had one needs
		// nothing.
		if ((!isDownloading) && (downloadPanel != null)) {
			downloadPanel.setVisibility(View.GONE);
		}

		// A folder that is not being downloaded drops the default cover, is marked with setFolder,
		// and has its cover loaded asynchronously.
		if ((!isDownloading) && (!file.isFile())) {
			coverView.setUseDefaultCover(Boolean.valueOf(false));
			coverView.setFolder(true);
			loadCover(this.currentFolder.getAbsolutePath(), coverView, (File) this.fileList.get(itemIndex));
		}
		else {
			// For a file: a cache entry whose cover file exists is decoded here at once. An entry
			// without a file queues an asynchronous load and keeps the default. No entry at all
			// uses the default only.
			boolean hasDefaultCover;
			if (BookCoverCache.getInstance().hasCover(bookPath)) {
				String coverCachePath = FirstRunChecker.getCoverPath(bookPath);
				if ((coverCachePath != null) && (new File(coverCachePath).exists())) {
					coverView.setImageBitmap(BookCoverCache.getInstance().loadBitmap(coverCachePath));
					coverView.setUseDefaultCover(Boolean.valueOf(false));
					hasDefaultCover = false;
					coverView.setVisibility(View.VISIBLE);
					coverView.invalidate();
				}
				else {
					loadCover(this.currentFolder.getAbsolutePath(), coverView, (File) this.fileList.get(itemIndex));
					hasDefaultCover = true;
				}
			}
			else {
				hasDefaultCover = true;
			}

			if (hasDefaultCover) {
				coverView.setDefaultDrawable(BookCoverCache.getInstance().getDefaultCover(file.getAbsolutePath()));
				coverView.setUseDefaultCover(Boolean.valueOf(true));
			}
		}

		if (coverView != null) {
			// An existing BookShelfItemTag is updated in place, so the same tag object survives
			// rebinding. Otherwise a new tag is attached.
			Object tag = coverView.getTag();
			if ((tag instanceof BookShelfItemTag)) {
				((BookShelfItemTag) tag).setIndex(itemIndex);
				((BookShelfItemTag) tag).setFile(file);
				((BookShelfItemTag) tag).setKey(downloadKey);
			}
			else {
				coverView.setTag(new BookShelfItemTag(itemIndex, file, downloadKey));
			}

			coverView.setOnClickListener(this.coverClickListener);

			// A new long-click listener is created on each bind, unlike the shared click listener.
			coverView.setOnLongClickListener(new CoverLongClickListener(this));
		}

		ImageButton deleteButton = (ImageButton) dataView.findViewById(R.id.shelf_delete);
		if (deleteButton != null) {
			if (this.isEditMode) {
				deleteButton.bringToFront();
				deleteButton.setVisibility(View.VISIBLE);
			}
			else {
				deleteButton.setVisibility(View.GONE);
			}

		}

		updateNewBadge(dataView, ((File) this.fileList.get(itemIndex)).getAbsolutePath());
	}

	/**
	 * Badge priority is an unread count from newBookCounts, then "new" for a book
	 * BookShelfManager marks as new, else no badge. The count is capped as "99+", so 120 shows
	 * "99+". In edit mode the badge is always hidden.
	 */
	private void updateNewBadge(View dataView, String bookPath) {
		if (dataView != null) {
			TextView hintTip = (TextView) dataView.findViewById(R.id.hint_tip);

			if (this.isEditMode) {
				hintTip.setVisibility(View.GONE);
			}
			else if (hintTip != null) {
				boolean hasNewFile = false;
				boolean hasRecentRead;
				String bookTitle = null;

				// The title lookup is skipped when no counts are loaded. A book whose title comes
				// back empty never gets a count badge.
				if (this.newBookCounts.size() != 0) {
					bookTitle = BookShelfManager.getTitle(bookPath);
					if (!TextUtils.isEmpty(bookTitle))
						hasNewFile = this.newBookCounts.containsKey(bookTitle);
				}
				// checkAndScan runs for every bound cell outside edit mode, even when a count
				// badge takes priority.
				hasRecentRead = BookShelfManager.checkAndScan(bookPath, false);

				if (hasNewFile)
				{
					int newCount = ((Integer) this.newBookCounts.get(bookTitle)).intValue();
					String countText = newCount > 99 ? "99+" : String.valueOf(newCount);
					hintTip.setText(countText);
					hintTip.setVisibility(View.VISIBLE);
				}
				else if ((hasRecentRead) && (!TextUtils.isEmpty(bookPath))) {
					hintTip.setText("new");
					hintTip.setVisibility(View.VISIBLE);
					// The cover is invalidated in both non-count branches so it redraws with the
					// changed badge.
					dataView.findViewById(R.id.shelf_cover).invalidate();
				}
				else {
					hintTip.setVisibility(View.GONE);
					dataView.findViewById(R.id.shelf_cover).invalidate();
				}
			}
		}
	}

	/**
	 * Opens the folder at itemIndex. Queued cover loads are stopped and dropped first, the search
	 * header is reset and the keyboard hidden, then currentFolder moves to the folder, the page
	 * resets to 0, BookShelfManager clears the folder's state, and the folder reloads. An
	 * out-of-range index or a plain file does nothing beyond the cover-loader reset and header
	 * reset.
	 */
	static void openFolder(BookShelfActivity activity, int itemIndex) {
		if (coverLoader != null) {
			coverLoader.stop();
			coverLoader.clearTasks();
		}
		View layout = activity.pageAdapter.getPageView(activity.shelfPager.getCurrentItem());
		if (layout != null && ((View) layout.getParent()).findViewById(R.id.search_text) != null) {
			((View) layout.getParent()).findViewById(R.id.search_text).clearFocus();
			AppUtils.hideSoftInput(((View) layout.getParent()).findViewById(R.id.search_text));
			activity.showSearchPanel(((View) layout.getParent()).findViewById(R.id.panel_bs_shelf_opt), true);
			activity.focusHideButton();
		}
		if (activity.fileList != null && activity.fileList.size() > itemIndex) {
			File file = (File) activity.fileList.get(itemIndex);
			if (file != null && file.isDirectory()) {
				activity.isRootFolder = false;
				activity.currentFolder = file;
				activity.updateUpButton();
				activity.currentPageIndex = 0;
				BookShelfManager.clearFileState(file);
				activity.reloadFolder();
			}
		}
	}

	/**
	 * Finds the cell for itemIndex on the current page: row = index / columns % rows, column =
	 * index % columns. With 3 columns and 4 rows, index 17 gives row 5 % 4 = 1 and column 2. If
	 * that row or column is missing, the views are left untouched.
	 */
	static void updateDownloadProgress(BookShelfActivity activity, int itemIndex, int state, int progress) {
		if (activity.columnCount == 0 || activity.rowsPerPage == 0) {
			activity.calculateLayoutSize();
		}
		int rowIndex = itemIndex / activity.columnCount % activity.rowsPerPage;
		int colIndex = itemIndex % activity.columnCount;
		activity.currentTableLayout = (BookShelfTableLayout) activity.pageAdapter.getPageView(activity.shelfPager.getCurrentItem());
		if (activity.currentTableLayout.getChildCount() > rowIndex) {
			LinearLayout rowLayout = (LinearLayout) activity.currentTableLayout.getChildAt(rowIndex);
			if (rowLayout != null && rowLayout.getChildCount() > colIndex) {
				View item = rowLayout.getChildAt(colIndex);
				BookShelfImageView cover = (BookShelfImageView) item.findViewById(R.id.shelf_cover);
				if (cover != null) {
					cover.setDownloadProgress(progress);
					cover.invalidate();
				}
				if (item != null) {
					TextView downloadLabel = (TextView) item.findViewById(R.id.shelf_download_textview);
					if (downloadLabel != null) {
						if (state == 5) {
							downloadLabel.setTextSize(12.0F);
							downloadLabel.setTextColor(-65536);
							downloadLabel.setText(R.string.label_download_error);
						} else {
							downloadLabel.setTextSize(16.0F);
							downloadLabel.setTextColor(-16711936);
							downloadLabel.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
						}
					}
					ImageView progressIcon = (ImageView) item.findViewById(R.id.img_download_state);
					if (progressIcon != null) {
						switch (state) {
							case 0:
								progressIcon.setImageResource(R.drawable.download_state_downloading);
								break;
							case 1:
								progressIcon.setImageResource(R.drawable.download_state_paused);
								break;
							case 3:
								progressIcon.setImageResource(R.drawable.download_state_waiting);
								break;
							default:
								progressIcon.setImageResource(R.drawable.download_state_downloading);
								break;
						}
					}
					item.invalidate();
				}
			}
		}
	}

	/**
	 * Binds page pageIndex of fileList into tableLayout, 3 cells per row. If pageIndex starts past
	 * the data, it steps back until the page start fits: with 10 files and 12 cells per page, page
	 * 3 falls back to page 0. itemCount is the number of real books on the page, capped at
	 * pageSize. The remaining cells get a null tag and become INVISIBLE so the grid keeps its
	 * shape.
	 */
	static void fillPage(BookShelfActivity activity, Context context, BookShelfTableLayout tableLayout, int pageIndex, BookShelfLayoutHelper helper) {
		helper.getColumnCount();
		int rowCount = helper.getRowCount();
		// 每行固定 3 本书
		int pageSize = rowCount * 3;
		int itemCount = 0;
		for (; pageIndex >= 0 && activity.fileList.size() < pageSize * pageIndex; pageIndex--) {
		}
		if (activity.fileList.size() > pageSize * pageIndex) {
			itemCount = activity.fileList.size() - pageSize * pageIndex;
		}
		if (itemCount > pageSize) {
			itemCount = pageSize;
		}

		// 已有完整的行和书格时直接复用
		boolean canReuse;
		// Reuse needs exactly rowCount rows, each with 3 cells, and every cell non-empty. The
		// labelled break leaves both loops at the first cell that fails.
		if (tableLayout.getChildCount() == rowCount) {
			int rowIndex = 0;
			check: while (true) {
				if (rowIndex >= rowCount) {
					canReuse = true;
					break;
				}
				if (((ViewGroup) tableLayout.getChildAt(rowIndex)).getChildCount() != 3) {
					canReuse = false;
					break;
				}
				for (int col = 0; col < 3; col++) {
					if (((ViewGroup) ((ViewGroup) tableLayout.getChildAt(rowIndex)).getChildAt(col)).getChildCount() == 0) {
						canReuse = false;
						break check;
					}
				}
				rowIndex++;
			}
		} else {
			canReuse = false;
		}

		// The reuse path rebinds the existing cells in place and repaints each row background when
		// the row's first cell is reached.
		if (canReuse) {
			ViewGroup row = null;
			for (int i = 0; i < pageSize; i++) {
				int col = i % 3;
				if (col == 0) {
					row = (ViewGroup) tableLayout.getChildAt(i / 3);
					row.setBackgroundColor(activity.getResources().getColor(R.color.common_background));
				}
				View item = row.getChildAt(col);
				if (i < itemCount) {
					activity.bindBookItem(item, pageSize * pageIndex + i);
					item.setVisibility(View.VISIBLE);
				} else {
					item.setTag(null);
					item.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// The build path inflates a new cell for each slot and starts a new horizontal row
			// every 3 cells. Each row is added to the table right after its first cell is added,
			// not when the row is full.
			LinearLayout row = null;
			for (int i = 0; i < pageSize; i++) {
				if (i % 3 == 0) {
					row = new LinearLayout(context);
					row.setOrientation(0);
					row.setBackgroundColor(activity.getResources().getColor(R.color.common_background));
				}
				View item = View.inflate(context, R.layout.shelf_book_layout, null);
				if (i < itemCount) {
					item.setVisibility(View.VISIBLE);
					activity.bindBookItem(item, pageSize * pageIndex + i);
				} else {
					item.setTag(null);
					item.setVisibility(View.INVISIBLE);
				}
				if (activity.itemLayoutParams == null) {
					activity.itemLayoutParams = new LinearLayout.LayoutParams(-1, -1);
					activity.itemLayoutParams.weight = 1.0F;
				}
				item.setLayoutParams(activity.itemLayoutParams);
				if (row != null) {
					row.addView(item);
				}
				if (i % 3 == 0 && row != null) {
					tableLayout.addView(row, activity.getRowLayoutParams());
				}
			}
			if (row != null && row.getChildCount() > 0 && row.getChildCount() < 3) {
				int childCount = row.getChildCount();
				for (int i = 0; i < 3 - childCount; i++) {
					row.addView(new LinearLayout(activity), activity.getRowLayoutParams());
				}
			}
			// Empty rows are appended until the table holds rowCount rows, each sized by
			// getRowLayoutParams.
			if (tableLayout.getChildCount() < rowCount) {
				int childCount = tableLayout.getChildCount();
				for (int i = 0; i < rowCount - childCount; i++) {
					LinearLayout emptyRow = new LinearLayout(context);
					emptyRow.setOrientation(0);
					emptyRow.setBackgroundColor(activity.getResources().getColor(R.color.common_background));
					tableLayout.addView(emptyRow, activity.getRowLayoutParams());
				}
			}
		}
		// After binding, the table is reset and given its row and item counts. In edit mode the
		// page is then rebound for delete buttons and dragging.
		tableLayout.reset();
		tableLayout.setRowCount(rowCount);
		tableLayout.setItemCount(itemCount);
		// When the grandparent is a BookShelfScrollView, its scroll callbacks go to scrollListener
		// and its header height is set to the same 300dp that dismissSearch scrolls to.
		if (tableLayout.getParent().getParent() instanceof BookShelfScrollView) {
			((BookShelfScrollView) tableLayout.getParent().getParent()).setScrollListener(activity.scrollListener);
			BookShelfScrollView scrollView = (BookShelfScrollView) tableLayout.getParent().getParent();
			scrollView.setHeaderHeight(AppUtils.dipToPx(300.0F));
		}
		if (activity.isEditMode) {
			activity.bindPageLayout(tableLayout, pageIndex);
		}
	}

	/**
	 * Exposes bindBookItem to the helper classes that take this activity.
	 */
	static void bindItem(BookShelfActivity activity, View item, int itemIndex) {
		activity.bindBookItem(item, itemIndex);
	}

	/**
	 * Applies the current edit mode to an already bound page. Edit mode calls
	 * setScrollLocked(false), which disables scrolling, and shows the drag layer. Normal mode
	 * re-enables scrolling only when there are files. It then walks the cells in row-major order,
	 * rewriting each tag's index and setting delete buttons, progress icons and badges, and
	 * returns at the first cell past fileList.
	 */
	private void bindPageLayout(BookShelfTableLayout tableLayout, int pageIndex) {
		if (tableLayout != null) {
			if (this.isEditMode) {
				setScrollLocked((BookShelfScrollView) tableLayout.getParent().getParent(), false);
				findViewById(R.id.layout_drag).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_drag).bringToFront();
				tableLayout.setDragView((ImageView) findViewById(R.id.draw_view));
			}
			else if (this.fileList.size() > 0) {
				((BookShelfScrollView) tableLayout.getParent().getParent()).enableScroll();
			}
			((BookShelfScrollView) tableLayout.getParent().getParent()).setEditMode(this.isEditMode);

			for (int i = 0; i < tableLayout.getChildCount(); ++i) {
				LinearLayout rowLayout = (LinearLayout) tableLayout.getChildAt(i);
				for (int j = 0; j < rowLayout.getChildCount(); ++j) {
					// With 4 rows of 3 columns, page 1, row 2, column 0 gives 12 + 6 + 0 = 18.
					int itemIndex = getItemOffset(pageIndex) + i * this.columnCount + j;
					if (itemIndex >= this.fileList.size())
						return;

					View item = rowLayout.getChildAt(j);

					BookShelfImageView cover = (BookShelfImageView) rowLayout.getChildAt(j).findViewById(R.id.shelf_cover);
					BookShelfItemTag tag = (BookShelfItemTag) cover.getTag();
					tag.setIndex(itemIndex);

					rowLayout.getChildAt(j).findViewById(R.id.shelf_cover).setTag(tag);

					if (!this.isEditMode) {
						ImageButton deleteButton = (ImageButton) item.findViewById(R.id.shelf_delete);
						if (deleteButton != null) {
							deleteButton.setVisibility(View.GONE);
						}

					}
					if (this.isEditMode) {
						ImageButton deleteButton = (ImageButton) item.findViewById(R.id.shelf_delete);
						if (deleteButton != null) {
							if (deleteButton != null) {
								if (tag != null) {
									deleteButton.setTag(tag);
								}
								if (this.isEditMode) {
									deleteButton.setVisibility(View.VISIBLE);
								}
								else {
									deleteButton.setVisibility(View.GONE);
								}
								deleteButton.setOnClickListener(new DeleteClickListener(this));
							}
							deleteButton.bringToFront();
							deleteButton.setVisibility(View.VISIBLE);
						}
					}

					// In either mode, any cover with progress from 0 to 99 is shown with the
					// paused icon.
					if ((cover.getDownloadProgress() >= 0) && (cover.getDownloadProgress() < 100)) {
						ImageView progressIcon = (ImageView) rowLayout.getChildAt(j).findViewById(R.id.img_download_state);
						progressIcon.setImageResource(R.drawable.download_state_paused);
					}

					updateNewBadge(item, tag.getFile().getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Queues an asynchronous cover load of bookFile into coverView. Every caller passes the
	 * current folder's path as the first argument. Without a cover loader nothing is queued.
	 */
	private void loadCover(String bookPath, ImageView coverView, File bookFile) {
		if (coverLoader == null) {
			return;
		}
		CoverTask task = new CoverTask(this, bookFile, bookPath, coverView);
		BookShelfActivity.coverLoader.addTask(task);
	}

	/**
	 * Appends each favorite whose stored path (column 0) is non-empty and still exists on disk.
	 * Errors are logged, and the cursor and DAO are closed in finally either way.
	 */
	private static void loadFavoriteFiles(ArrayList fileList) {
		FavoriteDao favoriteDao = new FavoriteDao();
		Cursor favoriteCursor = null;
		try {
			favoriteDao.open();
			favoriteCursor = favoriteDao.queryAll();
			if ((favoriteCursor != null) && (favoriteCursor.getCount() > 0)) {
				favoriteCursor.moveToFirst();
				for (int i = 0; i < favoriteCursor.getCount(); ++i) {
					String filePath = favoriteCursor.getString(0);
					if (!TextUtils.isEmpty(filePath)) {
						File bookFile = new File(filePath);
						if (bookFile.exists()) {
							fileList.add(bookFile);
						}
					}
					favoriteCursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
		finally
		{
			FavoriteDao.closeCursor(favoriteCursor);
			favoriteDao.close();
		}
	}

	/**
	 * Makes sure every listed file and folder has a BookShelfManager record. It collects the
	 * entries not yet cached, shows a waiting indicator when more than 5 need inserting (except on
	 * the first load), inserts each one, then hides the indicator. Neither list is changed.
	 */
	private void cleanHiddenFiles(ArrayList fileList, ArrayList folderList) {
		if (fileList != null) {
			ArrayList hiddenFiles = new ArrayList();

			int count = fileList.size();

			for (int i = 0; i < count; ++i) {
				if (BookShelfManager.isCached(((File) fileList.get(i)).getAbsolutePath())) {
					continue;
				}
				hiddenFiles.add((File) fileList.get(i));
			}

			count = folderList.size();
			for (int i = 0; i < count; ++i) {
				if (BookShelfManager.isCached(((File) folderList.get(i)).getAbsolutePath())) {
					continue;
				}
				hiddenFiles.add((File) folderList.get(i));
			}

			if ((hiddenFiles.size() > 5) && (!this.isFirstLoad)) {
				showWaiting(1);
			}
			count = hiddenFiles.size();
			for (int i = 0; i < count; ++i) {
				// Each entry is checked again right before insertion, so an entry that has become
				// cached since the first pass is not inserted.
				if (BookShelfManager.isCached(((File) hiddenFiles.get(i)).getAbsolutePath())) {
					continue;
				}
				BookShelfManager.insertRecord(((File) hiddenFiles.get(i)).getAbsolutePath());
			}
			hideWaiting();
		}
	}

	/**
	 * Reloads downloadList and places each record's path at the front of fileList, in store order.
	 * With files [a, b] and downloads [x, y] the result is [x, y, a, b]. Progress kept in
	 * downloadProgressMap under a record's key overrides the stored value once, and then the map
	 * is emptied.
	 */
	private void loadDownloadItems(List fileList) {
		if (fileList != null) {
			int insertIndex = 0;
			this.downloadList = MagazineStore.getDownloads(this);

			if ((this.downloadProgressMap != null) && (!this.downloadProgressMap.isEmpty())) {
				if ((this.downloadList != null) && (!this.downloadList.isEmpty())) {
					for (int i = 0; i < this.downloadList.size(); ++i) {
						DownloadData downloadData = (DownloadData) this.downloadList.get(i);
						if ((downloadData != null) && (!TextUtils.isEmpty(downloadData.getKey())) && (this.downloadProgressMap.containsKey(downloadData.getKey())))
						{
							downloadData.setProgress(((Integer) this.downloadProgressMap.get(downloadData.getKey())).intValue());
						}
					}
				}
				this.downloadProgressMap.clear();
				this.downloadProgressMap = new HashMap();
			}

			if (this.downloadList != null) {
				for (int i = 0; i < this.downloadList.size(); ++i) {
					DownloadData downloadData = (DownloadData) this.downloadList.get(i);
					// A record in state 5 is written back to the store as state 1 before it is
					// listed.
					if ((downloadData != null) && (downloadData.getState() == 5)) {
						downloadData.setState(1);
						MagazineStore.update(this, downloadData);
					}
					fileList.add(insertIndex++, new File(downloadData.getPath()));
				}
			}
		}
	}

	/**
	 * Inserts prependedFiles ahead of currentFiles, keeping their order: [c, d] with [a, b]
	 * becomes [a, b, c, d].
	 */
	private static void prependFiles(List currentFiles, List prependedFiles) {
		if ((prependedFiles != null) && (prependedFiles.size() > 0)) {
			for (int i = 0; i < prependedFiles.size(); ++i) {
				currentFiles.add(i, prependedFiles.get(i));
			}
		}
	}

	/**
	 * Shows the sort row and hides the search button in the given panel, then writes searchKeyword
	 * into its text field. With remember set, the panel becomes this.searchPanel for later
	 * closeSearchPanel and isSearchShown calls. The keyword is cleared first unless search mode or
	 * the touch lock is active. Returns false only for a null panel.
	 */
	private boolean showSearchPanel(View searchPanel, boolean remember) {
		boolean retVal = false;

		if (remember) {
			this.searchPanel = searchPanel;
		}

		if (searchPanel != null) {
			searchPanel.findViewById(R.id.panel_list_sort).setVisibility(View.VISIBLE);
			searchPanel.findViewById(R.id.btn_search).setVisibility(View.GONE);
			if ((!this.isSearchMode) && (!this.isTouchLocked)) {
				this.searchKeyword = "";
			}
			((EditText) searchPanel.findViewById(R.id.search_text)).setText(this.searchKeyword);

			this.isSearchPanelShown = true;

			retVal = true;
		}

		return retVal;
	}

	/**
	 * Renames a book cell's file to newNamePrefix plus the old extension, in the same directory.
	 * On success it swaps the File at the cell's tag index in fileList, resets the book's state
	 * and refreshes the badge. Each failure (blank name, missing tag or index, existing target,
	 * failed rename) shows a toast and returns false.
	 */
	static boolean renameBook(BookShelfActivity activity, View shelfItem, String newNamePrefix) {
		boolean retVal;

		if (!TextUtils.isEmpty(newNamePrefix) && (!TextUtils.isEmpty(newNamePrefix.trim()))) {
			File fileObj = getCoverFile(shelfItem);
			if (fileObj == null) {
				Toast.makeText(activity.hostActivity,
						R.string.edit_name_failed_for_error_name,
						Toast.LENGTH_LONG).show();
				retVal = false;
			}
			else {
				int itemIndex = getCoverItemIndex(shelfItem);
				if (itemIndex == -1) {
					Toast.makeText(activity.hostActivity,
							R.string.edit_name_failed_for_error_name,
							Toast.LENGTH_LONG).show();
					retVal = false;
				}
				else {
					String oldFileName = fileObj.getName();

					String filePath = fileObj.getAbsolutePath();
					String dirPath = filePath.substring(0, filePath.length() - oldFileName.length());

					String bookPath = dirPath + newNamePrefix;
					// The suffix from the last '.' (char 46) is kept, so story.txt with the prefix
					// tale becomes tale.txt. A name without a dot gets no suffix.
					int slicePos = oldFileName.lastIndexOf(46);
					bookPath = bookPath + (slicePos >= 0 ? oldFileName.substring(slicePos) : "");
					File bookObj = new File(bookPath);
					if (bookObj.exists()) {
						Toast.makeText(activity,
								R.string.edit_name_failed_for_same_name,
								Toast.LENGTH_LONG).show();
						retVal = false;
					}
					else {
						List managerList = activity.managerList;

						int result = FirstRunChecker.renameFile(fileObj, bookPath, managerList);
						if (result == FirstRunChecker.RENAME_FAILED) {
							Toast.makeText(activity.hostActivity,
									R.string.edit_name_failed_for_error_name,
									Toast.LENGTH_LONG).show();
							retVal = false;
						}
						else {
							BookShelfManager.resetState(bookPath);
							activity.fileList.remove(itemIndex);
							activity.fileList.add(itemIndex, bookObj);
							activity.updateNewBadge(shelfItem, bookPath);
							retVal = true;
						}
					}
				}
			}
		}
		else {
			Toast.makeText(activity, R.string.edit_name_failed_for_empty_name, Toast.LENGTH_SHORT).show();
			retVal = false;
		}

		return retVal;
	}

	static boolean openSearchPanel(BookShelfActivity activity, View searchPanel, boolean remember) {
		return activity.showSearchPanel(searchPanel, remember);
	}

	/**
	 * Returns true when the caller should open the file itself: any file not ending in .pdf
	 * (ignoring case), or a PDF whose plugin state is 2. State 0 shows the plugin's read dialog at
	 * the saved chapter index, or 0 if there is none or on error. State 1 cancels any pending PDF
	 * task and shows the download dialog. Those two, empty paths and other states return false.
	 */
	private boolean openBook(String filePath) {
		boolean retVal = false;

		if (!TextUtils.isEmpty(filePath)) {
			if (!filePath.toLowerCase().endsWith(".pdf")) {
				retVal = true;
			}
			else {
				int pluginState = PluginManager.getPluginState(1, "pdfparser");

				if (pluginState == 2) {
					retVal = true;
				}
				else if (pluginState == 0) {
					int position = 0;
					try {
						this.favoriteDbHelper.open();
						FavoriteRecord bookmark = this.favoriteDbHelper.findByPath(filePath);
						if (bookmark != null)
							position = bookmark.getChapterIndex();
					}
					catch (Exception e) {
						Logger.error(e);
						position = 0;
					}
					finally {
						this.favoriteDbHelper.close();
					}
					PdfViewActivity.createReadDialog(this, filePath, position).show();
				}
				else if (pluginState == 1) {
					if (this.pdfLoadTask != null) {
						this.pdfLoadTask.cancel(true);
						this.pdfLoadTask = null;
					}
					PdfViewActivity.createDownloadDialog(this.hostActivity, new PdfOpenListener(this, filePath)).show();
				}
			}

		}

		return retVal;
	}

	/**
	 * Rebuilds bookCounts from ReadProgressDb as column 1 (string) to column 8 (int). The map is
	 * cleared only after the query returns, so a failing query leaves the old counts. Returns true
	 * once the rows are copied and false on any exception. The cursor and database are closed in
	 * finally.
	 */
	private boolean loadBookCounts(HashMap bookCounts) {
		boolean retVal = false;
		try
		{
			Cursor cursor = null;
			ReadProgressDb db = new ReadProgressDb(this);
			try
			{
				db.open();
				cursor = db.query();
				bookCounts.clear();
				if ((cursor != null) && (cursor.getCount() > 0))
				{
					int count = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < count; ++i) {
						bookCounts.put(cursor.getString(1), Integer.valueOf(cursor.getInt(8)));
						cursor.moveToNext();
					}
				}
				retVal = true;
			}
			catch (Exception e) {
				Logger.debug(e);
			}
			finally
			{
				ReadProgressDb.closeCursor(cursor);
				db.close();
			}
		}
		catch (Exception e) {
			Logger.debug(e);
		}
		return retVal;
	}

	/**
	 * Rebuilds activity.fileList from files through a new FilterConfig. NeedDisplay entries are
	 * kept, NoDisplayButInclude entries are replaced by their children listed with
	 * FileBrowser.listFiles, and the rest are dropped. Returns the new list as an array, or an
	 * empty array for null, empty or fully filtered input. Queued cover loads are cleared first
	 * because the indices change.
	 */
	static File[] filterFiles(BookShelfActivity activity, File[] files) {
		File[] result = new File[0];
		if (coverLoader != null) {
			coverLoader.clearTasks();
		}
		if (activity.fileList == null) {
			activity.fileList = new ArrayList();
		} else {
			activity.fileList.clear();
		}
		if (files != null && files.length > 0) {
			String[] filterNames = activity.getResources().getStringArray(R.array.bookShelfFilter);
			String[] includeFolders = activity.getResources().getStringArray(R.array.bookShelfIncludeFolder);
			String[] fileTypes = activity.getResources().getStringArray(R.array.list_file);
			FilterConfig filter = new FilterConfig(filterNames, includeFolders, fileTypes);
			for (int i = 0; i < files.length; i++) {
				DisplayResult displayResult = filter.classify(files[i]);
				if (displayResult == DisplayResult.NeedDisplay) {
					activity.fileList.add(files[i]);
				} else if (displayResult == DisplayResult.NoDisplayButInclude) {
					File[] children = FileBrowser.listFiles(files[i], ".");
					for (int j = 0; j < children.length; j++) {
						activity.fileList.add(children[j]);
					}
				}
			}
			if (activity.fileList != null && activity.fileList.size() > 0) {
				result = new File[activity.fileList.size()];
				activity.fileList.toArray(result);
			}
		}
		return result;
	}

	static void leaveListMode(BookShelfActivity activity) {
		activity.isListMode = false;
	}

	/**
	 * Also stores the pager's current page in currentPageIndex. With 4 rows of 3, page 1 returns
	 * 12.
	 */
	static int getPageOffset(BookShelfActivity activity) {
		if (activity.columnCount == 0 || activity.rowsPerPage == 0) {
			activity.calculateLayoutSize();
		}
		activity.currentPageIndex = activity.shelfPager.getCurrentItem();
		return activity.rowsPerPage * activity.columnCount * activity.currentPageIndex;
	}

	/**
	 * The folder gallery is emptied only when the title edit finished. A failed rename leaves both
	 * the editor and the gallery as they are.
	 */
	static void closeFolderEdit(BookShelfActivity activity) {
		if (activity.editItemView != null && activity.finishTitleEdit()) {
			((LinearLayout) activity.editItemView.findViewById(R.id.folder_gallery)).removeAllViews();
		}
	}

	static void hideEditView(BookShelfActivity activity) {
		activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.GONE);
	}

	/**
	 * Any failure, including having no focused view, is swallowed.
	 */
	static void hideInputMethod(BookShelfActivity activity) {
		try {
			((InputMethodManager) activity.getSystemService("input_method"))
					.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {
		}
	}

	static void markPendingUpdate(BookShelfActivity activity) {
		activity.hasPendingUpdate = true;
	}

	/**
	 * Returns the File from the cover's tag, or null (logged) when the cell has no cover or tag.
	 */
	private static File getCoverFile(View item) {
		File retVal = null;
		try {
			BookShelfImageView cover = (BookShelfImageView) item.findViewById(R.id.shelf_cover);
			retVal = ((BookShelfItemTag) cover.getTag()).getFile();
		}
		catch (Exception e) {
			Logger.error(e);
		}

		return retVal;
	}

	/**
	 * Moves every file whose name up to its first dot equals the app_name string out of fileList
	 * and returns those files in their original order; fileList keeps the rest. With app_name X,
	 * both X.txt and X.2.txt match. Errors are logged, and whatever was collected is returned.
	 */
	private ArrayList splitAppFiles(List fileList) {
		ArrayList appFileList = new ArrayList();
		ArrayList retainedFileList = new ArrayList();
		try {
			if ((fileList != null) && (fileList.size() > 0)) {
				int count = fileList.size();
				for (int i = 0; i < count; ++i) {
					File item = (File) fileList.get(i);
					String itemPrefix = item.getName().split("\\.")[0];

					if (itemPrefix.equals(getString(R.string.app_name))) {
						appFileList.add(item);
					}
					else {
						retainedFileList.add(item);
					}
				}
			}

			fileList.clear();
			fileList.addAll(retainedFileList);
		}
		catch (Exception e) {
			Logger.error(e);
		}

		return appFileList;
	}

	/**
	 * Refreshes the adapter and clamps pageNo to the last page or to 0, so 7 with 3 pages becomes
	 * 2. It then jumps there without smooth scrolling, caches that page's table layout and updates
	 * the indicator. All of this runs synchronized on the adapter.
	 */
	private void setCurrentPage(int pageNo) {
		synchronized (this.pageAdapter) {
			if (this.pageAdapter == null) {
				return;
			}

			this.shelfPager.b(1);
			this.pageAdapter.refresh();

			if (pageNo >= this.pageAdapter.getPageCount())
				pageNo = this.pageAdapter.getPageCount() - 1;
			else if (pageNo < 0) {
				pageNo = 0;
			}
			this.shelfPager.setCurrentItem(pageNo, false);
			this.currentTableLayout = (BookShelfTableLayout) this.pageAdapter.getPageView(this.shelfPager.getCurrentItem());

			updateIndicator();
			if (this.flowIndicator != null) {
				updateIndicator();

				((View) this.flowIndicator.getParent()).forceLayout();
				this.flowIndicator.invalidate();
			}
		}
	}

	/**
	 * lock true enables the view's scrolling and false disables it. At the root outside search
	 * with an empty fileList, scrolling is disabled whatever lock is. Views that are not a
	 * BookShelfScrollView are ignored.
	 */
	final void setScrollLocked(View scrollView, boolean lock) {
		if ((scrollView != null) && ((scrollView instanceof BookShelfScrollView))) {
			BookShelfScrollView shelfScrollView = (BookShelfScrollView) scrollView;
			if ((!this.isRootFolder) || (this.isSearchMode) || (this.fileList.size() != 0))
			{
				if (lock)
					shelfScrollView.enableScroll();
				else
					shelfScrollView.disableScroll();
			}
			else
				shelfScrollView.disableScroll();
		}
	}

	static void resetScroll(BookShelfActivity activity, View scrollView) {
		activity.setScrollLocked(scrollView, true);
	}

	/**
	 * Compares the page numbers of the last two items with integer division. With 12 cells per
	 * page, itemCount 13 gives 11/12+1 = 1 against 12/12+1 = 2, so true. itemCount 14 gives 2
	 * against 2, so false. itemCount 1 gives -1/12 = 0 in Java, so false. It is true when the
	 * newest item, other than the first, starts a new page.
	 */
	static boolean isNewPageNeeded(BookShelfActivity activity, int itemCount) {
		if (activity.fileList != null) {
			if (activity.rowsPerPage == 0 || activity.columnCount == 0) {
				activity.calculateLayoutSize();
			}
			int lastIndex = itemCount - 1;
			int pageSize = activity.rowsPerPage * activity.columnCount;
			if ((lastIndex - 1) / pageSize + 1 < lastIndex / pageSize + 1) {
				return true;
			}
		}
		return false;
	}

	static void showPage(BookShelfActivity activity, int pageNo) {
		activity.setCurrentPage(pageNo);
	}

	/**
	 * Finds the record with key and acts on its state: 0 pauses it, 1 and 5 start it again with
	 * its id, key, path and url, and 3 calls downloadNow. Other states and unknown keys do
	 * nothing. downloadList and every record's key must be non-null.
	 */
	static void toggleDownload(BookShelfActivity activity, String key) {
		int size = activity.downloadList.size();
		DownloadData downloadData = null;
		for (int i = 0; i < size; i++) {
			if (((DownloadData) activity.downloadList.get(i)).getKey().equals(key)) {
				downloadData = (DownloadData) activity.downloadList.get(i);
				break;
			}
		}
		if (downloadData != null) {
			try {
				switch (downloadData.getState()) {
					case 0:
						activity.downloadService.pauseDownload(downloadData.getId(), downloadData.getKey());
						break;
					case 1:
					case 5:
						activity.downloadService.startDownload(downloadData.getId(), downloadData.getKey(),
								downloadData.getPath(), downloadData.getUrl());
						break;
					case 3:
						activity.downloadService.downloadNow(downloadData.getId(), downloadData.getKey());
						break;
					default:
						break;
				}
			} catch (RemoteException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Always records searchPanel as the current panel, but hides the sort row and shows the search
	 * button only when the panel was marked shown. Returns whether it did so.
	 */
	static boolean hideSearchPanel(BookShelfActivity activity, View searchPanel) {
		boolean hidden = false;
		activity.searchPanel = searchPanel;
		if (searchPanel != null && activity.isSearchPanelShown) {
			searchPanel.findViewById(R.id.panel_list_sort).setVisibility(View.GONE);
			searchPanel.findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
			activity.isSearchPanelShown = false;
			hidden = true;
		}
		return hidden;
	}

	static boolean canOpenBook(BookShelfActivity activity, String filePath) {
		return activity.openBook(filePath);
	}

	static void clearFirstLaunch(BookShelfActivity activity) {
		activity.isFirstLaunch = false;
	}

	/**
	 * Builds the filter once from three string arrays. loadFiles uses it at the root, so this must
	 * run before the first root load.
	 */
	static void initFileFilter(BookShelfActivity activity) {
		if (activity.fileFilter == null) {
			String[] filterNames = activity.getResources().getStringArray(R.array.bookShelfFilter);
			String[] includeFolders = activity.getResources().getStringArray(R.array.bookShelfIncludeFolder);
			String[] fileTypes = activity.getResources().getStringArray(R.array.list_file);
			activity.fileFilter = new FilterConfig(filterNames, includeFolders, fileTypes);
		}
	}

	/**
	 * Looks up the shelf activity on ActivityStack and reports its edit flag, or false when none
	 * is found.
	 */
	public static boolean isInEditMode() {
		ActivityStack.getInstance();
		BaseActivity activity = ActivityStack.findActivity(new ShelfActivityMatcher());
		return activity != null && activity instanceof BookShelfActivity ? ((BookShelfActivity) activity).isEditMode : false;
	}

	/**
	 * Moves up one level after closing search and edit mode. If the parent is either storage root,
	 * it returns to the shelf root path, otherwise to the parent. After reloading, it selects the
	 * page holding the folder just left, matched by name ignoring case: index 14 with 12 per page
	 * selects page 1. If there is no match, the pager's current page is kept.
	 */
	final void goUpFolder() {
		AppUtils.lockFor(3000);
		dismissSearch();
		exitEditMode();

		String folderParent = this.currentFolder.getParent();
		if ((folderParent.equalsIgnoreCase(BookFileUtils.getStorageRoot())) || (folderParent.equalsIgnoreCase(BookFileUtils.getExtraStorageRoot()))) {
			this.isRootFolder = true;
			updateUpButton();
		}

		String currentFolderName = this.currentFolder.getName();

		if (this.isRootFolder)
			this.currentFolder = new File(BookFileUtils.getRootPath());
		else {
			this.currentFolder = new File(this.currentFolder.getParent());
		}
		this.currentPageIndex = 0;

		// loadFiles recomputes isRootFolder from the new path, so the value set above is not the
		// last word.
		loadFiles();

		int pageIndex = this.shelfPager.getCurrentItem();
		String fileName;
		if ((!TextUtils.isEmpty(currentFolderName)) && (this.fileList != null)) {
			for (int i = 0; i < this.fileList.size(); ++i) {
				fileName = ((File) this.fileList.get(i)).getName();
				if (!currentFolderName.equalsIgnoreCase(fileName)) {
					continue;
				}
				// columnCount and rowsPerPage must already be non-zero here, because loadFiles
				// does not compute them.
				pageIndex = i / (this.columnCount * this.rowsPerPage);
				break;
			}
		}

		setCurrentPage(pageIndex);
	}

	/**
	 * Switches to list mode. It shows the list container, wires its search box and toggles,
	 * creates the list adapter on first use, picks the start folder and shows it, then hides the
	 * pager and indicator.
	 */
	static void showListMode(BookShelfActivity activity) {
		activity.listContainer.setVisibility(View.VISIBLE);

		View sortPanel = activity.listContainer.findViewById(R.id.panel_bs_list_opt);
		activity.showSearchPanel(sortPanel, true);

		EditText searchBox = (EditText) activity.listContainer.findViewById(R.id.search_text);
		searchBox.setText(activity.searchKeyword);
		// showSearchPanel just above sets searchKeyword to "" unless search mode or the touch lock
		// is active, and the cursor goes to the end of whatever text remains.
		searchBox.setSelection(activity.searchKeyword.length());
		searchBox.setOnEditorActionListener(new SearchEditorActionListener(activity));

		searchBox.setOnTouchListener(new SearchTouchListener(activity, sortPanel));

		searchBox.setOnFocusChangeListener(new SearchFocusListener(activity, sortPanel));

		// The previous watcher is removed before adding a new one, so repeated calls never leave
		// two watchers reacting to one edit.
		if (activity.searchTextWatcher != null) {
			searchBox.removeTextChangedListener(activity.searchTextWatcher);
		}
		activity.searchTextWatcher = new SearchTextWatcher(activity);
		searchBox.addTextChangedListener(activity.searchTextWatcher);

		activity.listContainer.findViewById(R.id.btn_search).setOnClickListener(new SearchButtonListener(activity, searchBox));

		activity.listContainer.findViewById(R.id.btn_bs_list_flow).setSelected(false);
		activity.listContainer.findViewById(R.id.btn_bs_list_list).setSelected(true);

		ImageButton flowSwitch = (ImageButton) activity.listContainer.findViewById(R.id.btn_bs_list_flow);
		flowSwitch.setOnClickListener(new FlowModeListener(activity));

		if (activity.listAdapter == null) {
			activity.listAdapter = new BookShelfLock(activity);
			activity.listAdapter.setListeners(activity.managerList);
		}

		ListView listView = (ListView) activity.listContainer.findViewById(R.id.shelf_listview);
		activity.listAdapter.setDownloadService(activity.downloadService);

		ListItemListener listener = new ListItemListener(activity);
		activity.listAdapter.setItemListener(listener);

		// listPath is chosen once. It is the root path, or the saved last_BookListPath when the
		// root is the primary shelf directory and the saved folder still exists.
		if (activity.listPath == null) {
			activity.listPath = BookFileUtils.getRootPath();
			if (activity.listPath.equals(new StringBuilder(String.valueOf(BookFileUtils.storageRoot)).append(BookFileUtils.getShelfDir()).toString()))
			{
				SharedPreferences setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
				String listPath = setting.getString("last_BookListPath", null);
				if ((listPath != null) && (new File(listPath).exists())) {
					activity.listPath = listPath;
				}
			}
		}

		activity.isListMode = true;

		// While a list search result is pending, the result stays on screen and only the up button
		// is updated.
		if (activity.isListRefreshPending) {
			activity.updateUpButton();
		}
		else {
			File listFile = new File(activity.listPath);
			activity.listAdapter.showFolder(listView, listFile);
		}

		activity.updateTitle();

		if (activity.flowIndicator != null) {
			activity.flowIndicator.setVisibility(View.GONE);
		}
		activity.shelfPager.setVisibility(View.GONE);
	}

	/**
	 * Title priority: the search-results label (pending list search, or search mode in the shelf
	 * view); then the shelf title (list root, or root or search in the shelf view); then the list
	 * adapter's folder name in list mode, or currentFolder's name.
	 */
	final void updateTitle() {
		if (findViewById(R.id.label_top) == null)
			return;
		TextView titleText = (TextView) findViewById(R.id.label_top);
		if (((this.isListMode) && (this.isListRefreshPending)) || ((!this.isListMode) && (this.isSearchMode)))
		{
			titleText.setText(R.string.fileSearchResults_label_searchResult);
		}
		else
		{
			boolean atRoot = this.listAdapter != null ? this.listAdapter.isAtRoot() : false;
			if ((this.isListMode && atRoot) || ((this.isRootFolder || this.isSearchMode) && !this.isListMode)) {
				titleText.setText(R.string.shelf_title);
			}
			else if (this.isListMode) {
				titleText.setText(this.listAdapter.getCurrentFolder().getName());
			}
			else {
				titleText.setText(this.currentFolder.getName());
			}
		}
	}

	static void notifyParent(BookShelfActivity activity) {
		((Pandareader) activity.getParent()).postMenuRefresh();
	}

	/**
	 * 8 is View.GONE and 0 is View.VISIBLE. The up button and the sync panel always take opposite
	 * visibilities.
	 */
	final void updateUpButton() {
		int upButtonVisibility = 8;
		int syncVisibility = 0;
		Button upButton = (Button) findViewById(R.id.btn_uplevel);

		// 不在书架根目录时显示“返回上级”按钮，隐藏同步按钮
		if ((this.isListMode && (this.isListRefreshPending || (this.listAdapter != null && !this.listAdapter.isAtRoot())))
				|| (!this.isListMode && (this.isSearchMode || !this.isRootFolder))) {
			syncVisibility = 8;
			upButtonVisibility = 0;
		}

		if (this.syncButtonPanel != null) {
			this.syncButtonPanel.setVisibility(syncVisibility);
		}
		if (upButton != null)
			upButton.setVisibility(upButtonVisibility);
	}

	/**
	 * Acts only when this activity is entry 0 on ActivityStack.
	 */
	final void refreshLoginState() {
		ActivityStack.getInstance();
		if (ActivityStack.getActivity(0) == this)
			updateUpButton();
	}

	/**
	 * Runs only when the shelf_main view exists and SessionManager has a user.
	 */
	static void checkLogin(BookShelfActivity activity) {
		if ((RelativeLayout) activity.findViewById(R.id.shelf_main) != null && SessionManager.hasUser()) {
			activity.refreshLoginState();
			AccountHelper.onLogin(activity.hostActivity, null);
		}
	}

	final void resetPanels() {
		this.menuPanel.hide();
		this.folderPanel.hide();
	}

	/**
	 * The session is created and started once. Later calls do nothing.
	 */
	static void initZoneSession(BookShelfActivity activity) {
		if (activity.zoneSession == null) {
			activity.zoneSession = new ZoneSession();
			activity.zoneSession.start(null, new ZoneSessionCallback(activity));
		}
	}

	/**
	 * Rebuilds fileList for currentFolder. It recomputes isRootFolder, lists the entries, ensures
	 * they have records, sorts the files (app-named books optionally first), merges in the
	 * folders, and at the root puts download entries first. The old list is then emptied and
	 * replaced.
	 */
	final void loadFiles() {
		if (coverLoader == null) {
			coverLoader = new CoverLoader();
		}

		coverLoader.clearTasks();

		// Root means the path equals either storage's shelf directory, ignoring case.
		this.isRootFolder = ((this.currentFolder.getAbsolutePath().equalsIgnoreCase(new StringBuilder(String.valueOf(BookFileUtils.storageRoot))
				.append(BookFileUtils.getShelfDir()).toString()))) || ((this.currentFolder.getAbsolutePath().equalsIgnoreCase(new StringBuilder(String.valueOf(BookFileUtils.extraStorageRoot))
						.append(BookFileUtils.getExtraShelfDir()).toString())));

		updateTitle();

		File currentFolder = this.currentFolder;
		ArrayList filesList = new ArrayList();
		ArrayList foldersList = new ArrayList();

		// At the root, entries pass through fileFilter: NeedDisplay items are split into files and
		// folders, with excludedFolderPath skipped, and NoDisplayButInclude items contribute their
		// children instead. Favorites are added to the files.
		if (this.isRootFolder) {
			File[] rootItems = currentFolder.listFiles();
			if ((rootItems != null) && (rootItems.length > 0)) {
				DisplayResult displayResult;
				for (int i = 0; i < rootItems.length; ++i) {
					displayResult = this.fileFilter.classify(rootItems[i]);
					if (displayResult == DisplayResult.NeedDisplay) {
						if (rootItems[i].isFile())
							filesList.add(rootItems[i]);
						else if ((TextUtils.isEmpty(this.excludedFolderPath)) || (!this.excludedFolderPath.equalsIgnoreCase(rootItems[i].getAbsolutePath())))
						{
							foldersList.add(rootItems[i]);
						}
					}
					else if (displayResult == DisplayResult.NoDisplayButInclude) {
						File[] rootFiles = FileBrowser.listFiles(rootItems[i], ".");
						for (int j = 0; j < rootFiles.length; ++j) {
							if (rootFiles[j].isFile())
								filesList.add(rootFiles[j]);
							else {
								foldersList.add(rootFiles[j]);
							}
						}
					}
				}
			}

			loadFavoriteFiles(filesList);
		}
		else {
			// A folder that no longer exists triggers goUpFolder, which itself reloads the parent.
			// This call then returns without replacing fileList.
			if (!currentFolder.exists()) {
				goUpFolder();
				return;
			}
			File[] subItems = FileDeleter.listFiles(currentFolder, new FileNameFilter(this), false);
			if ((subItems != null) && (subItems.length > 0)) {
				for (int i = 0; i < subItems.length; ++i) {
					if (subItems[i].isFile())
						filesList.add(subItems[i]);
					else {
						foldersList.add(subItems[i]);
					}
				}
			}
		}

		cleanHiddenFiles(filesList, foldersList);

		ArrayList appFiles = new ArrayList();

		// Books named after the app are taken out before sorting and put back at the front
		// afterwards, so they stay ahead of the other files whatever the sort order.
		if (AppFeatures.getInstance().showAppBooksFirst())
			appFiles = splitAppFiles(filesList);
		FirstRunChecker.sortFiles(currentFolder.getAbsolutePath(), filesList, foldersList);

		if (AppFeatures.getInstance().showAppBooksFirst()) {
			prependFiles(filesList, appFiles);
		}
		FirstRunChecker.mergeFiles(foldersList, filesList);

		if (this.isRootFolder) {
			loadDownloadItems(filesList);
		}

		// The old list is emptied before it is replaced, so any holder of the old reference sees
		// it empty. refreshFileList copies it before calling this method.
		if (this.fileList != null) {
			this.fileList.clear();
			this.fileList = null;
		}

		this.fileList = filesList;
		this.isFirstLoad = false;
	}

	/**
	 * Reapplies showSearchPanel to the remembered panel without replacing it. Returns false when
	 * no panel has been remembered.
	 */
	final boolean closeSearchPanel() {
		return showSearchPanel(this.searchPanel, false);
	}

	/**
	 * True after hideSearchPanel, when the remembered panel shows its search button.
	 */
	final boolean isSearchShown() {
		return (this.searchPanel != null) && (this.searchPanel.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE);
	}

	final void focusHideButton() {
		if (findViewById(R.id.hide_btn) != null) {
			findViewById(R.id.hide_btn).requestFocus();
			findViewById(R.id.hide_btn).requestFocusFromTouch();
		}
	}

	final void refreshCurrentPage() {
		setCurrentPage(this.shelfPager.getCurrentItem());
	}

	/**
	 * Repaints every created page without rebinding. It updates the background and skin logo,
	 * resets the search header, repaints row backgrounds and refreshes each bound cell's badge. At
	 * the root only, it reloads the covers of folders named in the book_type array. Cells past
	 * fileList are skipped.
	 */
	final void refreshCovers() {
		if (this.pageAdapter == null) {
			return;
		}

		if (this.columnCount == 0 || this.rowsPerPage == 0)
			calculateLayoutSize();
		int pageSize = this.rowsPerPage * this.columnCount;

		for (int pageNo = 0; pageNo < this.pageAdapter.getPageCount(); ++pageNo) {
			BookShelfTableLayout tableLayout = (BookShelfTableLayout) this.pageAdapter.getPageView(pageNo);
			if (tableLayout == null)
			{
				continue;
			}

			View pageLayout = (View) tableLayout.getParent().getParent();
			if (pageLayout != null)
			{
				pageLayout.findViewById(R.id.panel_scrollView).setBackgroundColor(getResources().getColor(R.color.common_background));
				pageLayout.findViewById(R.id.img_logo).setBackgroundDrawable(SkinManager.getDrawable("shelf_logo"));
				if (!(pageLayout instanceof ImageView)) {
					showSearchPanel(pageLayout.findViewById(R.id.panel_bs_shelf_opt), false);
					pageLayout.findViewById(R.id.shelf_tablelayout);
				}
			}

			int firstItemIndex = pageNo * pageSize;
			for (int itemIndex = firstItemIndex; itemIndex < firstItemIndex + pageSize; ++itemIndex)
			{
				int pageItemIndex = itemIndex - firstItemIndex;
				// Row and column use layoutHelper's column count while fileIndex uses columnCount.
				// calculateLayoutSize sets both from the same helper.
				int rowIndex = pageItemIndex / this.layoutHelper.getColumnCount();
				int colIndex = pageItemIndex % this.layoutHelper.getColumnCount();

				int fileIndex = firstItemIndex + rowIndex * this.columnCount + colIndex;
				LinearLayout row = (LinearLayout) tableLayout.getChildAt(rowIndex);

				if ((pageItemIndex % this.columnCount == 0) && (row != null))
				{
					row.setBackgroundColor(getResources().getColor(R.color.common_background));
				}

				if (row != null) {
					if ((fileIndex >= this.fileList.size()) || (tableLayout.getChildCount() <= rowIndex)) {
						continue;
					}
					updateNewBadge(row.getChildAt(colIndex), ((File) this.fileList.get(fileIndex)).getAbsolutePath());

					View item = row.getChildAt(colIndex);
					File ef = (File) this.fileList.get(fileIndex);

					if ((!ef.isDirectory()) || (!this.isRootFolder)) {
						continue;
					}
					String folderName = ef.getName();

					if (this.bookTypeNames == null) {
						this.bookTypeNames = getResources().getStringArray(R.array.book_type);
					}
					// 只刷新分类目录的封面
					boolean checkFolder = false;
					int count = this.bookTypeNames.length;
					for (int i = 0; i < count; ++i) {
						if (folderName.equals(this.bookTypeNames[i])) {
							checkFolder = true;
						}
					}
					if (!checkFolder) {
						continue;
					}
					BookShelfImageView cover = (BookShelfImageView) item.findViewById(R.id.shelf_cover);
					loadCover(this.currentFolder.getAbsolutePath(), cover, ef);
				}
			}
		}
	}

	/**
	 * Wires the pager's page changes and the indicator's callbacks only when an indicator exists.
	 */
	static void initIndicator(BookShelfActivity activity) {
		if (activity.flowIndicator != null) {
			activity.shelfPager.setOnPageChangeListener(new PageChangeListener(activity));

			activity.flowIndicator.setIndicatorListener(new IndicatorListener(activity));

			activity.updateIndicator();
		}
	}

	/**
	 * Always lands on page 0 after reloading.
	 */
	final void reloadFolder() {
		loadFiles();
		setCurrentPage(0);
	}

	/**
	 * Applies only at the shelf root outside list mode, pending list search and search mode. An
	 * empty fileList inflates the guide on first use, shows it and disables scrolling. A non-empty
	 * list hides an existing guide and enables scrolling. Exceptions are logged.
	 */
	static void updateEmptyGuide(BookShelfActivity activity) {
		if (activity.isRootFolder && !activity.isListMode && !activity.isListRefreshPending && !activity.isSearchMode) {
			View guideView = activity.findViewById(R.id.no_book_guid);
			try {
				if (activity.fileList.size() == 0) {
					if (guideView == null) {
						((ViewStub) activity.findViewById(R.id.shelf_no_book_display)).setVisibility(View.VISIBLE);
						guideView = activity.findViewById(R.id.no_book_guid);
					}
					guideView.setVisibility(View.VISIBLE);
					activity.setScrollLocked((View) activity.pageAdapter.getPageView(activity.shelfPager.getCurrentItem()).getParent().getParent(), false);
				} else if (guideView != null) {
					guideView.setVisibility(View.GONE);
					activity.setScrollLocked((View) activity.pageAdapter.getPageView(activity.shelfPager.getCurrentItem()).getParent().getParent(), true);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Built once and shared by every row: full width, height from layoutHelper's row height,
	 * weight 1 and 10dp side margins. The height is fixed on the first call, so a later
	 * calculateLayoutSize does not change it.
	 */
	final TableLayout.LayoutParams getRowLayoutParams() {
		if (rowLayoutParams == null) {
			rowLayoutParams = new TableLayout.LayoutParams(-1, this.layoutHelper.getRowHeight());

			rowLayoutParams.weight = 1.0F;
			rowLayoutParams.leftMargin = AppUtils.dipToPx(10.0F);
			rowLayoutParams.rightMargin = AppUtils.dipToPx(10.0F);
		}

		return rowLayoutParams;
	}

	/**
	 * Replaces the layout helper and copies its column and row counts, which every index
	 * computation depends on.
	 */
	final void calculateLayoutSize() {
		this.layoutHelper = new BookShelfLayoutHelper(this);

		this.columnCount = this.layoutHelper.getColumnCount();
		this.rowsPerPage = this.layoutHelper.getRowCount();
	}

	/**
	 * Edit mode hides the parent's tab group and shows the sort panel. Leaving it does the
	 * reverse.
	 */
	final void updateSortPanel() {
		if (this.isEditMode) {
			Pandareader.setTabGroupVisibility(this, 8);
			findViewById(R.id.shelf_sort_setting_panel).setVisibility(View.VISIBLE);
		}
		else {
			Pandareader.setTabGroupVisibility(this, 0);
			findViewById(R.id.shelf_sort_setting_panel).setVisibility(View.GONE);
		}
	}

	static void initUpLevelButton(BookShelfActivity activity) {
		Button upButton = (Button) activity.findViewById(R.id.btn_uplevel);
		if (upButton != null) {
			upButton.setOnClickListener(new UpLevelClickListener(activity));
		}
	}

	/**
	 * Registers skin updates again on every call, but undoes edit mode only while it is on. It
	 * resets lockScreenGuard, restores the top button and panels, rebinds every created page with
	 * delete buttons hidden, and calls the read recorder as enterEditMode does.
	 */
	final void exitEditMode() {
		SkinManager2.getInstance().register(this);

		if (this.isEditMode) {
			this.lockScreenGuard.reset();
			this.isEditMode = false;

			updateSortPanel();

			Button topButton = (Button) findViewById(R.id.shelf_complete_button);
			if (topButton != null) {
				topButton.setText(null);
				topButton.setBackgroundResource(R.drawable.shelf_menu_selector);
				topButton.requestLayout();
			}

			resetPanels();
			for (int i = 0; i < this.pageAdapter.getPageCount(); ++i)
			{
				BookShelfTableLayout tableLayout = (BookShelfTableLayout) this.pageAdapter.getPageView(i);
				if (tableLayout != null)
					bindPageLayout(tableLayout, i);
			}
			if (this.bookReadManager == null)
				this.bookReadManager = new ReadRecorder(this);
			this.bookReadManager.d();
		}
	}

	/**
	 * The sync click listener is wrapped through ItemClickFactory. The icon and label are created
	 * and added only once, so repeat calls only rewire the click.
	 */
	static void initSyncButton(BookShelfActivity activity) {
		activity.syncButtonPanel = (LinearLayout) activity.findViewById(R.id.panel_btn_sync);

		activity.syncButtonPanel.setOnClickListener((View.OnClickListener) new ItemClickFactory().wrap(activity.syncClickListener));

		if (activity.syncIcon == null) {
			activity.syncIcon = new ImageView(activity);
			activity.syncIcon.setBackgroundResource(R.drawable.shelf_sync);
			activity.syncIcon.setScaleType(ImageView.ScaleType.CENTER);

			activity.syncButtonPanel.addView(activity.syncIcon, new LinearLayout.LayoutParams(-2, -2));
		}

		if (activity.syncLabel == null) {
			activity.syncLabel = new SyncLabelView(activity);

			activity.syncLabel.setLabel(R.string.syn_label, false);

			activity.syncLabel.refresh();
			activity.syncLabel.setPadding(0, AppUtils.dipToPx(2.0F), 0, 0);
			activity.syncLabel.setTextColors(activity.getResources().getColorStateList(R.color.topbar_center_color));
			activity.syncButtonPanel.addView(activity.syncLabel, new LinearLayout.LayoutParams(-2, -2));
		}
	}

	/**
	 * Reloads the list and the counts, then rebinds the current page only when the list changed.
	 * The list comparison is order-sensitive and File.equals compares path names. An unchanged
	 * list only has its covers and badges repainted.
	 */
	final void refreshFileList() {
		ArrayList oldFiles = new ArrayList();
		if (this.fileList != null) {
			oldFiles.addAll(this.fileList);
		}
		loadFiles();
		refreshNewBookCounts();

		if (!oldFiles.equals(this.fileList))
			refreshCurrentPage();
		else
			refreshCovers();
	}

	/**
	 * Needs a network, otherwise a toast is shown. When sync is enabled or the sync type is 1:
	 * state 1 shows progress, state 0 runs the sync task on a new thread, and other states call
	 * SyncStarter.sync. Otherwise nothing happens.
	 */
	public final void startSync() {
		if (!DownloadManager.isNetworkAvailable()) {
			ToastUtil.show(R.string.common_message_netConnectFail);
			return;
		}

		if ((SyncStarter.isSyncEnabled()) || (SyncStarter.getSyncType() == 1)) {
			if (SyncStarter.getSyncState() == 1)
				SyncStarter.showProgress(this.hostActivity);
			else if (SyncStarter.getSyncState() == 0) {
				Thread t = new Thread(SyncStarter.getSyncTask());
				t.start();
			}
			else
				SyncStarter.sync(this.hostActivity, null);
		}
	}

	/**
	 * Message 5 to refreshHandler, sent whatever isEnable holds, unlike scheduleRefresh.
	 */
	public final void requestRefresh() {
		this.refreshHandler.sendEmptyMessage(5);
	}

	public final boolean isTopmost() {
		ActivityStack.getInstance();
		return ActivityStack.findActivity(new TopmostMatcher(this)) != null;
	}

	/**
	 * Message 2 is sent only while isEnable is set.
	 */
	public final void scheduleRefresh() {
		if (this.isEnable)
			this.refreshHandler.sendEmptyMessage(2);
	}

	/**
	 * An ACTION_DOWN while the touch lock is on clears the lock and is consumed without dispatch.
	 * Multi-touch, list and search modes, a missing or animating search controller, and normal
	 * mode all dispatch as usual. In edit mode a single-finger event goes to lockScreenGuard first
	 * and reaches the views only when it returns true; otherwise it is consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;

		if (((event.getAction() & 0xFF) == 0) && (this.isTouchLocked)) {
			this.isTouchLocked = false;
		}
		// 编辑模式下的单指拖动由拖动助手处理
		else if ((event.getPointerCount() != 1) || (this.isListMode) || (this.isSearchMode)
				|| (this.searchPanelController == null) || (this.searchPanelController.isAnimating())
				|| (!this.isEditMode) || (this.lockScreenGuard.onTouchEvent(event))) {
			handled = super.dispatchTouchEvent(event);
		}

		return handled;
	}

	/**
	 * Trackball events reach the views only in list mode or while the page's search text has
	 * focus. Otherwise, and on any exception, they are consumed.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		try {
			View result = this.pageAdapter.getPageView(this.shelfPager.getCurrentItem());
			boolean searchFocused = false;

			if ((result != null) &&
					(((View) result.getParent()).findViewById(R.id.search_text) != null))
				searchFocused = ((View) result.getParent()).findViewById(R.id.search_text).isFocused();
			if ((this.isListMode) || (searchFocused))
				return super.dispatchTrackballEvent(event);
		}
		catch (Exception e) {
			Logger.error(e);
		}

		return true;
	}

	/**
	 * Message 1060 is sent at once; postDelayedUpdate sends 1050 after 100 ms.
	 */
	public final void postDeferredUpdate() {
		if (this.closeHandler != null)
			this.closeHandler.sendEmptyMessage(1060);
	}

	public final void scrollToFirstPage() {
		if ((this.shelfPager != null) && (!this.isListMode) && (this.shelfPager.getCurrentItem() != 0))
			this.shelfPager.setCurrentItem(0);
	}

	/**
	 * Persists isListMode for the next onCreate, then stops ads, unregisters the screen receiver,
	 * resets search mode, stops and releases sync and clears the read states.
	 * overridePendingTransition(0, 0) turns off the exit animation.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, 0);

		SharedPreferences prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("isListMode", this.isListMode).commit();

		AdManager.stop();

		resetPreferences();

		unregistScreenChangeReceiver();

		SearchPanel.resetMode();

		SyncStarter.stopSync();
		SyncStarter.release();
		SyncStarter.setStopped(true);

		BookShelfManager.clearReadStates();
	}

	public final void postDelayedUpdate() {
		if (this.closeHandler != null)
			this.closeHandler.sendEmptyMessageDelayed(1050, 100L);
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.bookshelf;
	}

	/**
	 * For request 3 at the root, the layout is recomputed and the folder reloaded when the stored
	 * downloads differ from downloadList in size or by element reference; the login state is
	 * refreshed either way. Request 10 only refreshes the login state. Requests 122 and 123 act
	 * only with a logged-in user. Request 124 with RESULT_OK opens the returned url when it is
	 * non-empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		boolean needRefresh = false;

		if (requestCode == 3) {
			List list;
			if ((this.isRootFolder) &&
					((list = MagazineStore.getDownloads(this)) != null) && (this.downloadList != null)) {
				if (list.size() != this.downloadList.size()) {
					needRefresh = true;
				}
				else {
					needRefresh = false;
					for (int i = 0; (i < list.size()) && (!needRefresh); ++i) {
						for (int j = 0; j < this.downloadList.size(); ++j) {
							if (list.get(i) == this.downloadList.get(j)) {
								continue;
							}
							needRefresh = true;
							break;
						}
					}
				}

				if (needRefresh) {
					calculateLayoutSize();
					reloadFolder();
				}
			}

			refreshLoginState();
		}
		else if (requestCode == 10) {
			refreshLoginState();
		}
		else if (requestCode == 122) {
			if (SessionManager.hasUser())
				startActivity(new Intent(this, ShakeShareGroup.class));
		}
		else if (requestCode == 123) {
			if ((SessionManager.hasUser()) && (this.syncButtonPanel != null))
				this.syncButtonPanel.performClick();
		}
		else if ((requestCode == 124) &&
				(resultCode == Activity.RESULT_OK)) {
			String url = data.getExtras().getString("url");
			if (!TextUtils.isEmpty(url))
				AppUtils.openUrl(this, url);
		}
	}

	/**
	 * Compares page counts, rounded up, before and after recomputing the layout. If the new layout
	 * has fewer pages, the last page is selected: 25 files at 12 per page make 3 pages, while at
	 * 15 per page they make 2, so page 1 is selected.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int pageSize = this.rowsPerPage * this.columnCount;
		int prevPageCount = 0;
		if (pageSize > 0) {
			prevPageCount = this.fileList.size() / pageSize +
					(this.fileList.size() % pageSize > 0 ? 1 : 0);
		}

		calculateLayoutSize();

		pageSize = this.rowsPerPage * this.columnCount;
		int newPageCount = 0;
		if ((pageSize > 0) && (this.fileList != null)) {
			newPageCount = this.fileList.size() / pageSize +
					(this.fileList.size() % pageSize > 0 ? 1 : 0);
		}

		if ((newPageCount > 0) && (newPageCount < prevPageCount))
			this.shelfPager.setCurrentItem(newPageCount - 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shelf_layout);

		if (this.bookReadManager == null) {
			this.bookReadManager = new ReadRecorder(this);
		}

		AppUtils.setupWindow(getWindow());

		SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Unless the isFromBrowser flag is set, other activities on ActivityStack are cleared.
		// onPause resets the flag to false.
		if (!setting.getBoolean("isFromBrowser", false)) {
			ActivityStack.getInstance().clearActivities();
		}
		this.hostActivity = this;
		ApplicationInit.autoLoginEnabled = true;

		String recordItem = getString(R.string.version);
		// On the first run of this version string, the guide is turned off, both copies of
		// /temp/home.htm are deleted, needDefaultBook is set, the version is saved and
		// isFirstLaunch becomes true.
		if (!DeviceInfoUtil.isVersionSaved(recordItem)) {
			SettingManager.getInstance().setShowGuide(false);
			FileInfo fileInfo = BookFileUtils.getFileInfo("/temp/home.htm", 0L);
			if (fileInfo.mainExists) {
				new File(fileInfo.mainPath).delete();
			}
			if (fileInfo.backupExists) {
				new File(fileInfo.backupPath).delete();
			}

			if (!setting.getBoolean("needDefaultBook", false)) {
				setting.edit().putBoolean("needDefaultBook", true).commit();
			}

			DeviceInfoUtil.saveVersion(this, recordItem);
			this.isFirstLaunch = true;
		}

		SharedPreferences pushSetting = getSharedPreferences("PushInfo", Context.MODE_PRIVATE);

		// The assignment sits inside the condition: ApplicationInit.syncEnabled takes the
		// isFirstInstall flag (default true), and the flag is then cleared so only the first run
		// sees true.
		if (ApplicationInit.syncEnabled = pushSetting.getBoolean("isFirstInstall", true)) {
			pushSetting.edit().putBoolean("isFirstInstall", false).commit();
		}
		if (setting == null) {
			setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		}

		// Start folder: the root path, or the saved last_BookShelfPath when the root is the
		// primary shelf directory and the saved folder still exists.
		String lastPath = BookFileUtils.getRootPath();
		if (lastPath.equals(new StringBuilder(String.valueOf(BookFileUtils.storageRoot))
		.append(BookFileUtils.getShelfDir()).toString()))
		{
			String folderPath = setting.getString("last_BookShelfPath", null);
			if ((folderPath != null) && (new File(folderPath).exists())) {
				lastPath = folderPath;
			}
		}
		this.currentFolder = new File(lastPath);

		// This value is provisional, since loadFiles recomputes isRootFolder from the path.
		if ((savedInstanceState == null) || (this.currentFolder.getAbsolutePath().equalsIgnoreCase(BookFileUtils.getRootPath())))
			this.isRootFolder = true;
		else {
			this.isRootFolder = false;
		}

		this.isListMode = setting.getBoolean("isListMode", false);

		this.flowIndicator = ((CircleFlowIndicator) findViewById(R.id.shelf_viewflowindic));

		PushAlarmScheduler.scheduleNextPush();

		if (coverLoader == null)
		{
			coverLoader = new CoverLoader();
		}
		// All setup below shares one try block. A throwing step skips the rest, including filling
		// managerList, and is only logged.
		try {
			StoreInitializer.initialize(this.hostActivity);
			BookShelfManager.refresh();

			this.fileBrowser = FileBrowser.getInstance(this.hostActivity);
			this.bookShelfListener = new BookShelfListener(this.hostActivity);
			BookShelfManager.setListener(this.bookShelfListener);

			this.favoriteManager = new BookMarkDao();
			this.helperManager = new BookShelfSync();

			this.mainHandler.sendEmptyMessage(0);

			this.managerList.add(this.bookShelfListener);

			this.managerList.add(this.favoriteDbHelper);

			this.managerList.add(this.favoriteManager);

			this.managerList.add(this.helperManager);
		}
		catch (Exception e) {
			Logger.debug(e);
		}
	}

	/**
	 * Id 0 builds the delete dialog and id 3100 builds the sort dialog seeded with the current
	 * sort mode and order. onPrepareDialog prepares 3100 again on each show. Other ids return
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AppDialog dialog;

		switch (id) {
		case 0:
			dialog = (AppDialog) createDeleteDialog();
			break;
		case 3100:
			SettingManager settingMgr = SettingManager.getInstance();
			int sortMode = settingMgr.getSortMode();
			int sortOrder = settingMgr.getSortOrder();
			dialog = FileBrowser.createSortDialog(this,
					new SortDialogListener(this, sortMode, sortOrder));
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * Tears down shared state. It calls the read recorder, cancels all notifications, stops the
	 * static cover loader and sets it to null, clears the session user and shelf listener, stops
	 * the download service, resets hasResumedOnce, deletes old temp files and drops the progress
	 * map.
	 */
	@Override
	protected void onDestroy() {
		if (this.bookReadManager != null) {
			this.bookReadManager.b();
		}
		super.onDestroy();

		((NotificationManager) getSystemService("notification")).cancelAll();

		if (coverLoader != null)
		{
			coverLoader.stop();
			coverLoader = null;
		}

		ApplicationInit.autoLoginEnabled = true;
		SessionManager.setUser(null, null);
		SessionManager.setShelfListener((ShelfSessionListener) null);
		ServiceConnector.getInstance().stopService(getApplicationContext(), DownloadManagerService.class);
		hasResumedOnce = false;
		try
		{
			if (false) {
				throw (IOException) null;
			}
			File destFolder = new File(BookFileUtils.resolvePath("/temp/"));

			// 清理两天前的临时文件
			FileDeleter.deleteOlderThan(destFolder, 172800000L);
		}
		catch (IOException e)
		{
			Logger.error(e);
		}

		if (this.downloadProgressMap != null) {
			this.downloadProgressMap.clear();
			this.downloadProgressMap = null;
		}
	}

	/**
	 * While a drag is in progress in edit mode every key is swallowed. Back first closes an open
	 * search controller. Then, with the search panel expanded, it undoes the most specific state:
	 * title edit, menu panel, parent menu, search mode, subfolder, list subfolder or pending
	 * result, folder layout, edit mode, popup. At the top inside Pandareader it returns false,
	 * otherwise it finishes. Exceptions are logged and fall to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (this.isEditMode && !this.lockScreenGuard.isDragIdle()) {
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if ((this.searchPanelController != null) && (this.searchPanelController.isOpen())) {
					this.searchPanelController.close();
					return true;
				}

				if (this.isSearchPanelShown && !isSearchShown()) {
					if (this.isEditingTitle) {
						finishTitleEdit();
						return true;
					}
					if ((this.menuPanel != null) && (this.menuPanel.isShowing())) {
						this.menuPanel.hide();
						return true;
					}
					Activity hostActivity = getParent();
					boolean opened = false;
					if ((hostActivity != null) && ((hostActivity instanceof Pandareader)))
						opened = ((Pandareader) hostActivity).isMenuOpen();
					if (opened) {
						setParentVisible();
						return true;
					}
					// In search mode with edit mode on, only edit mode is left. Otherwise search
					// ends, the keyword is cleared and a deferred update and a refresh message are
					// posted.
					if (this.isSearchMode) {
						if (this.isEditMode) {
							exitEditMode();
						}
						else {
							this.isSearchMode = false;
							updateUpButton();
							postDeferredUpdate();
							this.searchKeyword = "";
							this.refreshHandler.sendEmptyMessage(2);
						}
						return true;
					}
					if (!this.isListMode && !this.isRootFolder) {
						goUpFolder();
						return true;
					}
					if (this.isListMode && !this.listAdapter.isAtRoot()) {
						if (this.isListRefreshPending) {
							this.isListRefreshPending = false;
							updateUpButton();

							ListView listView = (ListView) this.listContainer.findViewById(R.id.shelf_listview);
							this.listAdapter.setSearchMode(false);

							this.listAdapter.showFolder(listView, this.pendingFile);
						}
						else {
							this.listAdapter.goUp();
						}
						return true;
					}
					if ((findViewById(R.id.shelf_folder_openning_layout) != null) && (findViewById(R.id.shelf_folder_openning_layout).getVisibility() == View.VISIBLE))
					{
						findViewById(R.id.shelf_folder_openning_layout).setVisibility(View.GONE);
						return true;
					}
					if (this.isEditMode) {
						exitEditMode();
						return true;
					}
					if (this.popupWindow != null) {
						this.popupWindow.dismiss();
						this.popupWindow = null;
						return true;
					}
					Activity parent = getParent();
					if ((parent != null) && (parent instanceof Pandareader)) {
						return false;
					}
					finish();
					return false;
				}

				// Back with the search panel collapsed clears the touch lock, hides the keyboard
				// and restores the search header, and the key is consumed.
				this.isTouchLocked = false;
				AppUtils.hideSoftInput(this);
				closeSearchPanel();
				focusHideButton();
				return true;
			}
			// Menu opens the parent menu, then the key falls through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				setParentVisible();
			}
		}
		catch (Exception ex) {
			Logger.error(ex);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_exit_left);
	}

	/**
	 * Undoes onResume. It unregisters the shared receiver, clears isFromBrowser, unbinds the
	 * download service if bound (the last argument is true only when nothing is downloading) and
	 * cancels any pending PDF task.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(this.mediaReceiver);
		getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("isFromBrowser", false).commit();

		AppConstants.onActivityPause(this);

		if (this.isServiceBound) {
			ServiceConnector.getInstance().unbindService(getApplicationContext(), DownloadManagerService.class,
					this.downloadServiceConnection,
					MagazineStore.hasDownloading() ? false : true);
		}

		if (this.pdfLoadTask != null) {
			this.pdfLoadTask.cancel(true);
			this.pdfLoadTask = null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 3100)
			FileBrowser.prepareSortDialog((AppDialog) dialog);
		else
			super.onPrepareDialog(id, dialog);
	}

	/**
	 * Registers the media receiver for mount, unmount and removal broadcasts on file URIs, and as
	 * a non-exported receiver for ACTION_ITEM_CHANGED. It reloads the list folder in list mode,
	 * refreshes the shelf (a full reload in normal mode, a page rebind in search mode), and binds
	 * the download service. If ActivityStack is not ready, message 9999 is sent after 500 ms.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppConstants.onActivityResume(this);

		AppUtils.lockFor(3000);

		IntentFilter mediaFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
		mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		mediaFilter.addAction("android.intent.action.MEDIA_REMOVED");
		mediaFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		mediaFilter.addDataScheme("file");
		registerReceiver(this.mediaReceiver, mediaFilter);
		registerReceiver(this.mediaReceiver, new IntentFilter(BookShelfListener.ACTION_ITEM_CHANGED), Context.RECEIVER_NOT_EXPORTED);

		AppConstants.onActivityResume(this);

		if ((this.isListMode) && (this.listContainer != null) && (this.listAdapter != null)) {
			ListView listView = (ListView) this.listContainer.findViewById(R.id.shelf_listview);
			if (!this.isListRefreshPending) {
				File listFile = new File(this.listPath);
				this.listAdapter.showFolder(listView, listFile);
			}
			listView.requestLayout();
			this.listAdapter.refresh();
		}

		if (this.downloadServiceConnection == null) {
			this.downloadServiceConnection = new DownloadConnectionListener(this);
		}
		if ((this.pageAdapter != null) && (!this.isListMode)) {
			if ((!this.isEditMode) && (!this.isListMode) && (!this.isSearchMode) && (this.fileBrowser != null))
				refreshFileList();
			else if (this.isSearchMode) {
				refreshCurrentPage();
			}
		}

		this.isServiceBound = ServiceConnector.getInstance().bindService(getApplicationContext(), DownloadManagerService.class, this.downloadServiceConnection);

		// AppUtils.onFirstResume runs only on the first resume since class load or the last
		// onDestroy, which resets the flag.
		if (!hasResumedOnce) {
			AppUtils.onFirstResume();
		}

		hasResumedOnce = true;

		postDeferredUpdate();
		focusHideButton();

		ActivityStack.getInstance();
		if (!ActivityStack.isReady(new ShelfReadyCallback(this))) {
			this.mainHandler.sendEmptyMessageDelayed(9999, 500L);
		}
	}

	/**
	 * Saves the power-mode set and the current folder path before the framework saves its own
	 * state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("systemSet", SavePower.getModeSet());
		outState.putString("currentFoldPath", this.currentFolder.getAbsolutePath());
		super.onSaveInstanceState(outState);
	}

	/**
	 * The top button's background follows edit mode after a skin change, then the login state is
	 * refreshed.
	 */
	@Override
	public void onSkinChanged(boolean needRefresh) {
		super.onSkinChanged(needRefresh);

		if (this.isEditMode) {
			findViewById(R.id.shelf_complete_button)
			.setBackgroundResource(R.drawable.shelf_topbutton_blue_selector);
		}
		else {
			findViewById(R.id.shelf_complete_button)
			.setBackgroundResource(R.drawable.shelf_menu_selector);
		}
		refreshLoginState();
	}

	/**
	 * In list mode, regaining or losing focus refreshes all list adapters through
	 * BookShelfLock.refreshAll.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if ((this.isListMode) && (this.listAdapter != null))
			BookShelfLock.refreshAll();
	}
}
