/*
 * Shows one page of a book's chapter catalog and opens the chapter the reader taps. onCreate takes
 * the book from the intent, or builds one from separate extras, turns the starting chapter index
 * into a page and an offset, and loadContent starts the first page load. loadPageData runs a
 * ChapterDataLoader thread with a 30-second ProgressTimerTask beside it, and while isLoading is
 * set, paging, jumps and taps are refused until something such as resetLoadState clears it. A
 * tapped paid chapter goes through onChapterClick and a pay check, a free one through a
 * PageLoadThread, and the reader's result then steps to the neighbouring chapter or page. In
 * online read mode a DownloadMenu and the batch download callbacks are wired up, and leaving while
 * a batch task runs first asks for confirmation through dialog 4400.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.common.guide.WizardManager;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;
import com.nd.android.pandareader.zone.chapter.ChapterDownloader;
import com.nd.android.pandareader.zone.chapter.DeleteCallback;
import com.nd.android.pandareader.zone.chapter.DownloadCallback;
import com.nd.android.pandareader.zone.chapter.DownloadListener;
import com.nd.android.pandareader.zone.chapter.DownloadMenu;
import com.nd.android.pandareader.zone.chapter.StopCallback;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;

public class ROChapterActivity extends ContentActivity {
    /**
     * Holds the book id, taken from the "bookid" extra or from the Book. It keys page loads,
     * purchase look-ups and the download folder name when bookName is empty.
     */
    String ChapterAdapter;

    /**
     * The pay check started for the paid chapter that was tapped last and has no local copy.
     */
    private PaymentHandler chapterDownloadTask;

    private DownloadCallback readCallback;

    private DeleteCallback chapterListener;

    private StopCallback onlineListener;

    /**
     * Ids or URLs of bought chapters, replaced on each getPurchasedChapters call. It stays null if
     * the first fetch throws.
     */
    Set purchasedChapters;

    /**
     * Path of the chapter file to open, set just before readHandler receives message 2.
     */
    protected String chapterContent;

    /**
     * When not null, onBackKey puts these entries back into chapters and resets currentPage to
     * initialPage before it returns to TextViewer.
     */
    ChapterItemData[] cachedChapters = null;

    Handler readHandler;

    DownloadMenu onlineController;

    /**
     * True only when the primeval URL contains ndaction:readonline or ndaction:listenonline; only
     * then is the DownloadMenu built.
     */
    private boolean isOnlineReadMode;

    String primevalChapterUrl;

    private final int chaptersPerPage = 10;

    private final int retryLimit = 2;

    private final int maxCacheSize = 3;

    /**
     * Cleared at the start of every page load.
     */
    private ArrayList loadedItems = new ArrayList();

    String bookName;

    String siteId;

    String chaptersUrl;

    ChapterCatalog chapterStore;

    ChapterListAdapter chapterAdapter;

    /**
     * A new Timer is made for each load, so every load has its own 30-second ProgressTimerTask.
     */
    Timer timeoutTimer;

    /**
     * The 1-based page shown; initialPage is the page first computed in onCreate.
     */
    int currentPage;

    int initialPage;

    /**
     * A catalog cache entry (key, value, page index) held until leaving. flushPending and onExit
     * write it only when pendingIndex exceeds pageTotal, and -1 means no entry is held.
     */
    int pendingPage = -1;

    String pendingKey = new String();

    String pendingValue = new String();

    int pendingIndex = -1;

    /**
     * Index into chapters of the chapter opened last; the reader's previous and next results step
     * from it.
     */
    int currentChapterIndex;

    int scrollState;

    int retryCount;

    /**
     * Position of the starting chapter within its page, computed in onCreate.
     */
    int chapterOffset = 0;

    boolean isLoaded = false;

    boolean isLoading = false;

    boolean isFirstLoad = false;

    /**
     * When true, the next getPurchasedChapters call passes true to the fetch and then resets this
     * flag.
     */
    boolean forceRefresh = false;

    /**
     * Set when leaving the list.
     */
    boolean finishRequested = false;

    boolean pendingFlag = false;

    Handler waitHandler;

    Handler timerHandler;

    Book book = null;

    /**
     * backFromPrevious is set when the reader's previous step crosses to the page before, and
     * forwardFromNext when the next step crosses to the page after. resetPageState clears both.
     */
    boolean backFromPrevious = false;

    boolean forwardFromNext = false;

    boolean clickCancelled = false;

    /**
     * Integer.MIN_VALUE means the intent carried no numeric ndaction_chapter_index.
     */
    int ndactionChapterIndex = Integer.MIN_VALUE;

    int lastPageIndex = -1;

    int startChapterOffset;

    /**
     * The current page's chapter entries, indexed by list position; null until a page has loaded.
     */
    ChapterItemData[] chapters;

    int pageTotal;

    /**
     * Number of chapters on the current page; the reader's next step moves to the following page
     * once currentChapterIndex reaches chapterListSize - 1.
     */
    int chapterListSize;

    int chapterCount;

    private DownloadListener listenCallback;

    private DownloadListener onlineCallback;

    String lastUrl;

    ChapterClickListener pageLoader;

    Handler downloadHandler;

    Handler resultHandler;

    /**
     * Page load that does not force a reload.
     */
    private void loadPage(String bookId, String siteId, int page) {
        loadPageData(bookId, siteId, page, false);
    }

    void loadPageData(String bookId, String siteId, int page, boolean forceReload) {
        // The flags are set before the thread starts, so taps, jumps and page buttons are refused
        // while the page is in flight.
        isLoaded = false;
        isLoading = true;
        showWaiting(false, 0);
        loadedItems.clear();

        // 自动组建URL
        String url = BookChapters.buildUrl(chaptersUrl, book, bookId, bookName, siteId, page);
        // ProgressTimerTask runs once, 30 000 ms after this call, whether or not the loader has
        // finished by then.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new ProgressTimerTask(this), 30000L);

        ChapterDataLoader thread = new ChapterDataLoader(this, url, bookId, forceReload, page);
        thread.start();
    }

    /** Whether the chapter given by ndaction_chapter_index was opened with the page. */
    boolean chapterAutoOpened;

    /** Page loads, jumps and list taps work again. */
    static void resetLoadState(ROChapterActivity activity) {
        activity.isLoading = false;
    }

    /** The step to the previous or next page for the reader is done. */
    static void resetPageState(ROChapterActivity activity) {
        activity.backFromPrevious = false;
        activity.forwardFromNext = false;
    }

    /** 0: the page loaded and is shown with its page buttons; 1: it failed to load. */
    final void setLoadState(int state) {
        // A failed load shows the empty state only when there is no earlier page to keep showing;
        // otherwise the old list stays visible.
        if (state == 0) {
            showContentState(STATE_SHOWN);
            updatePageButtons();
        } else if (chapters == null || listView.getAdapter() == null) {
            showContentState(STATE_EMPTY);
        }
    }

    /** The list lets go of the previous page before the new page's adapter is set. */
    static void prepareAdapter(ROChapterActivity activity) {
        activity.listView.setAdapter(null);
        activity.chapterAdapter = null;
    }

    /** A page other than the first one shown starts at its top. */
    static void restoreScroll(ROChapterActivity activity) {
        if (activity.initialPage != activity.currentPage) {
            activity.listView.setSelection(0);
        }
    }

    static void jumpToLastItem(ROChapterActivity activity) {
        // Does nothing on a missing or empty page, so setSelection never gets -1.
        if (activity.chapters != null && activity.chapters.length > 0) {
            activity.listView.setSelection(activity.chapters.length - 1);
        }
    }

    static void jumpToFirstItem(ROChapterActivity activity) {
        activity.listView.setSelection(0);
    }

    /** Purchases are looked up only while the app is not in offline mode. */
    static boolean isDownloadEnabled() {
        return DownloadManager.isEnabled();
    }

    /** The download menu is closed before a toolbar action. */
    static void dismissPopups(ROChapterActivity activity) {
        if (activity.onlineController != null) {
            activity.onlineController.hideMenu();
        }
    }

    /** After signing out the purchases are fetched again from the server. */
    static void prepareLogout(ROChapterActivity activity) {
        activity.forceRefresh = true;
    }

    /** The purchases known did not hold the chapter just paid: the next look-up asks the server. */
    static void recordPurchaseMiss(ROChapterActivity activity) {
        activity.forceRefresh = true;
    }

    /** The chapter just paid for counts as bought, in the list and in the purchase cache. */
    static void applyPurchase(ROChapterActivity activity, String chapterId) {
        // An empty id leaves both the purchase cache and the set unchanged.
        if (TextUtils.isEmpty(chapterId)) {
            return;
        }
        PaymentUtils.cacheChapterIds(activity.ChapterAdapter, java.util.Collections.singletonList(chapterId));
        // The in-memory set may still be null if purchases were never fetched; in that case only
        // the cache is updated.
        if (activity.purchasedChapters != null) {
            activity.purchasedChapters.add(chapterId);
        }
    }

    /** Leaving with the batch download running: the page's late results are ignored. */
    static void prepareExit(ROChapterActivity activity) {
        activity.finishRequested = true;
    }

    /** Loads the page shown again from the server, purchases included. */
    final void reloadPage() {
        // Ignored while a load runs. forceRefresh makes the purchase look-up for the reloaded page
        // skip the known set.
        if (isLoading) {
            return;
        }
        forceRefresh = true;
        loadPageData(ChapterAdapter, siteId, currentPage, true);
    }

    public ROChapterActivity() {
        // Each handler and callback is its own instance tied to this activity; timerHandler and
        // downloadHandler are separate ROChapterHandler objects, and listenCallback and
        // onlineCallback are separate OnlineDownloadListener objects.
        timerHandler = new ROChapterHandler(this);
        waitHandler = new ChapterHandler(this);
        pageLoader = new ToolbarClickListener(this);
        downloadHandler = new ROChapterHandler(this);
        readHandler = new ReadHandler(this);
        readCallback = new ReadDownloadCallback(this);
        listenCallback = new OnlineDownloadListener(this);
        onlineCallback = new OnlineDownloadListener(this);
        onlineListener = new OnlineStopCallback(this);
        chapterListener = new ChapterDeleteCallbackImpl(this);
        resultHandler = new ROChapterMessageHandler(this);
    }

    // 通知刷新
    final void requestRefresh() {
        if (resultHandler != null) {
            // Removing any queued 4300 first means that several requests made in a row lead to a
            // single refresh.
            resultHandler.removeMessages(4300);
            resultHandler.sendEmptyMessage(4300);
        }
    }

    /**
     * Opens the chapter at clickIndex. A paid chapter is read from a local copy if one exists, or
     * else goes to a pay check (or fails when offline). A free chapter is taken from an unpacked
     * local file, or downloaded and unpacked here, and readHandler then gets 2 on success or 1 on
     * failure.
     */
    final void onChapterClick(int clickIndex) {
        Logger.debug("handleClickEvent ..............");
        // isLoading is set before the null check.
        isLoading = true;
        clickCancelled = false;

        if (chapters == null)
            return;
        ChapterItemData chapterData = chapters[clickIndex];

        String chapterId = chapterData.getBookId();
        // The chapter folder is named after the sanitized book name, or after the book id when the
        // name is empty.
        String chapterFolder = "/download/" + FileDeleter.sanitizeName((TextUtils.isEmpty(bookName) ? ChapterAdapter : bookName));
        String filePath = chapterData.getFilePath();

        // Only .gif names are kept as they are; every other name gets the zip extension appended.
        if (!filePath.endsWith(".gif")) {
            filePath += ChapterItemData.getZipExtension();
        }

        String loadingPath = chapterFolder + "/" + filePath;
        boolean paidOrder = chapterData.isPaid();

        currentChapterIndex = clickIndex;
        if (paidOrder) {
            // A local copy of a paid chapter is opened directly, with no pay check and no network
            // use.
            String paidFile = BookChapters.resolveLocalPath(loadingPath);
            if (paidFile != null) {
                chapterContent = BookFileUtils.resolvePath(paidFile);
                if (readHandler != null) {
                    readHandler.sendEmptyMessage(2);
                }
            } else {
                if (DownloadManager.isNetworkAvailable()) {
                    // isPurchased is passed on, so the payment entity records whether this chapter
                    // is already among the bought ones.
                    PaymentEntity userRecord = chapterStore.toPaymentEntity(chapterData, loadingPath, isPurchased(chapterData));
                    chapterDownloadTask = new PaymentCallback(this, this, userRecord, chapterId, chapterData);
                    chapterDownloadTask.setFilePath(chapterFolder);
                    chapterDownloadTask.startPayCheck();
                } else if (readHandler != null) {
                    readHandler.sendEmptyMessage(1);
                }
            }
            return;
        }
        String chapterName = chapterData.getFileName();
        // URLEncoder writes a space as "+", which is not a space in a URL path, so it is turned
        // into "%20"; for example "Chapter 1.zip" becomes "Chapter%201.zip".
        chapterName = URLEncoder.encode(chapterName).replace("+", "%20");
        // URL
        String paidUrl = chapterStore.getNormalBaseUrl() + chapterName;

        String targetPath = loadingPath;
        // 压缩处理
        if (targetPath.endsWith(".zip")) {
            int slashIndex = loadingPath.lastIndexOf("/");
            targetPath = (loadingPath.substring(0, slashIndex + 1) + chapterData.getFileName()).replace(".zip", ".gif");
            if (BookFileUtils.exists(targetPath)) {
                chapterContent = BookFileUtils.resolvePath(targetPath);
                if (readHandler != null) {
                    readHandler.sendEmptyMessage(2);
                }
                return;
            }
            targetPath = targetPath.replace(".gif", ".txt");
            if (BookFileUtils.exists(targetPath)) {
                chapterContent = BookFileUtils.resolvePath(targetPath);
                if (readHandler != null) {
                    readHandler.sendEmptyMessage(2);
                }
                return;
            }
            targetPath = loadingPath.replace(".zip", ".txt");
            if (BookFileUtils.exists(targetPath)) {
                chapterContent = BookFileUtils.resolvePath(targetPath);
                if (readHandler != null) {
                    readHandler.sendEmptyMessage(2);
                }
                return;
            }
        } else {
            // 未压缩文件
            if (BookFileUtils.exists(loadingPath)) {
                chapterContent = BookFileUtils.resolvePath(loadingPath);
                if (readHandler != null) {
                    readHandler.sendEmptyMessage(2);
                }
                return;
            }
        }
        // 获取数据
        Logger.debug(paidUrl);
        DownloadManager downloadManager = DownloadManager.getInstance(DownloadType.get);

        // The download counts as successful only with a non-null result and code 0; anything else
        // is reported to the reader as message 1.
        ResultMessage result = downloadManager.download(paidUrl, BookFileUtils.resolvePath(loadingPath, 20971520L));
        if (result == null || result.getCode() != 0) {
            if (readHandler != null) {
                readHandler.sendEmptyMessage(1);
            }
            return;
        }
        chapterContent = BookChapters.extractZip(loadingPath);
        // An archive that yields null or empty text is reported as a failure, the same as a failed
        // download. The reader is given the unpacked file.
        if (chapterContent == null || chapterContent.length() == 0
                || (chapterContent = BookChapters.resolveLocalPath(loadingPath)) == null) {
            if (readHandler != null) {
                readHandler.sendEmptyMessage(1);
            }
            return;
        }
        if (readHandler != null) {
            readHandler.sendEmptyMessage(2);
        }
        Message message = new Message();
        message.what = 1;
        message.obj = String.valueOf(currentChapterIndex + 1);
    }

    static boolean isLoggedIn() {
        return SessionManager.getCurrentUser() != null;
    }

    /** Paid chapters start their pay check here; free chapters are read on a PageLoadThread. */
    private void openChapter(int index) {
        // With no page loaded, the index goes to a PageLoadThread without the paid check.
        if (chapters != null && chapters[index].isPaid()) {
            onChapterClick(index);
        } else {
            new PageLoadThread(this, index).start();
        }
    }

    final void flushPending() {
        // The entry is written only when pendingIndex exceeds pageTotal, for example pendingIndex
        // 7 with pageTotal 5. All four fields are then cleared, so a second call writes nothing,
        // and the initial -1 is never written.
        if (pageTotal < pendingIndex) {
            Logger.debug("onKeyDown ****** " + pendingKey + " ****** " + pendingValue);
            ChapterCatalog.backupCatalogCache(pendingKey, pendingValue);
            pendingIndex = -1;
            pendingPage = -1;
            pendingKey = null;
            pendingValue = null;
        }
    }

    final Set getPurchasedChapters() {
        try {
            // forceRefresh is used up by one look-up. If the fetch throws, the previous set,
            // possibly null, is returned unchanged.
            if (forceRefresh) {
                forceRefresh = false;
                purchasedChapters = PaymentUtils.fetchPurchasedChapterIds(ChapterAdapter, true);
            } else {
                purchasedChapters = PaymentUtils.fetchPurchasedChapterIds(ChapterAdapter, false);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return purchasedChapters;
    }

    // 根据页数刷新翻页按钮
    final void updatePageButtons() {
        // With a single page the bar is hidden, because both buttons would only wrap or refresh.
        if (pageTotal > 1) {
            if (pageBar != null) {
                pageBar.setVisibility(View.VISIBLE);
            }
            if (prevButton != null) {
                // On page 1 the previous button gets the last-page label because onPrevPageClick
                // wraps to the end there. On the last page the next button gets the refresh label
                // because onNextPageClick refreshes instead of paging.
                prevButton.setText(currentPage <= 1 ? R.string.contents_last_page : R.string.prev_page);
            }
            if (nextButton != null) {
                nextButton.setText(currentPage >= pageTotal ? R.string.refresh : R.string.next_page);
            }
        } else if (pageBar != null) {
            pageBar.setVisibility(View.GONE);
        }
    }

    final void refreshAdapter() {
        if (chapterAdapter != null) {
            // Purchase marks are reapplied from a fresh look-up, so a chapter bought elsewhere
            // shows as bought after this runs.
            chapterAdapter.setSelectedKeys(getPurchasedChapters());
            chapterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onPrepare() {
        super.onPrepare();
        // The title bar's log in/out and info items go to the toolbar listener.
        for (int id : new int[] { R.id.ro_item_login, R.id.ro_item_text }) {
            findViewById(id).setVisibility(View.VISIBLE);
            findViewById(id).setOnClickListener(pageLoader);
        }
    }

    @Override
    protected final void onStateChanged(int currentState) {
        super.onStateChanged(currentState);
        if (onlineController != null) {
            // State 0 refreshes the menu's progress; any other state shows the menu only in online
            // read mode.
            if (currentState == 0) {
                onlineController.refreshProgress();
            } else {
                onlineController.setVisible(isOnlineReadMode);
            }
        }
    }

    @Override
    protected final void onPrevPageClick(View prevButtonView) {
        super.onPrevPageClick(prevButtonView);
        if (isLoading)
            return;
        // Going back from page 1 wraps to the last page, or to pendingIndex when it is larger. For
        // example, with pageTotal 4 and pendingIndex -1 it goes to page 4.
        if (currentPage <= 1) {
            if (pageTotal < pendingIndex) {
                currentPage = pendingIndex;
            } else {
                currentPage = pageTotal;
            }
        } else {
            currentPage--;
        }
        loadPage(ChapterAdapter, siteId, currentPage);
    }

    @Override
    protected final void onListScrollStateChanged(AbsListView absListView, int i) {
        super.onListScrollStateChanged(absListView, i);
        scrollState = i;
        // Purchase marks are refreshed only when scrolling comes to rest, not on every scroll
        // step.
        if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            refreshAdapter();
        }
    }

    // 点击章节
    @Override
    protected final void onListItemClick(android.widget.AdapterView adapterview, View view, int i,
            long l) {
        super.onListItemClick(adapterview, view, i, l);
        // 刷新列表
        chapterAdapter.setSelectedPosition(i);
        chapterAdapter.notifyDataSetChanged();
        if (i < 0) {
            return;
        }
        if (isLoading)
            return;
        // 切换到显示等待提示
        showWaiting(0);
        // 付费章节
        if (chapters[i].isPaid()) {
            onChapterClick(i);
            return;
        }

        // 去线程内处理
        PageLoadThread pageLoadThread = new PageLoadThread(this, i);
        pageLoadThread.start();
    }

    public final void startAsyncTask(ChapterDownloader task) {
        if (task != null) {
            try {
                // Whether the task may start depends on the batch-purchase setting. A refused task
                // only hides the waiting view, and any exception is logged and swallowed.
                if (task.canStart(BatchDownloadManager.isBatchPurchaseOn())) {
                    task.start();
                } else {
                    hideWaiting();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    protected final void onJumpToPage(String editTextInput) {
        super.onJumpToPage(editTextInput);
        // Empty input does nothing. Text that does not parse goes to the last page, values below 1
        // go to page 1 and values above pageTotal go to pageTotal. For example, with pageTotal 12,
        // "abc" and "99" both give 12 and "0" gives 1.
        if (!editTextInput.equals("")) {
            int targetPage = currentPage;
            try {
                targetPage = Integer.parseInt(editTextInput);
            } catch (NumberFormatException ex) {
                targetPage = pageTotal;
                Logger.warn(ex);
            }
            if (targetPage <= 0) {
                targetPage = 1;
            } else if (targetPage > pageTotal) {
                targetPage = pageTotal;
            }

            if (targetPage > 0) {
                if (targetPage > pageTotal) {
                    targetPage = pageTotal;
                }

            } else {
                targetPage = 1;
            }
            // Staying on the same page starts no load.
            if (targetPage != currentPage) {
                if (isLoading)
                    return;
                loadPage(ChapterAdapter, siteId, targetPage);
            }
        }
    }

    public final boolean isPurchased(ChapterItemData chapterItemData) {
        Set purchasedChapters = getPurchasedChapters();
        // A chapter counts as bought if either its id or its URL is in the set; a null chapter or
        // a null set counts as not bought.
        return chapterItemData != null
                && purchasedChapters != null
                && (purchasedChapters.contains(chapterItemData.getBookId()) || purchasedChapters.contains(chapterItemData
                        .getUrl()));
    }

    // 创建时，加载
    @Override
    protected final void loadContent() {
        super.loadContent();
        chapterStore = new ChapterCatalog();
        String primevalUrl = getIntent().getStringExtra("key_primeval_url");
        // Both conditions need the primeval URL to be non-empty, so a missing extra leaves online
        // mode off.
        isOnlineReadMode = !TextUtils.isEmpty(primevalUrl)
                && (primevalUrl.contains("ndaction:readonline") || primevalUrl.contains("ndaction:listenonline"));
        if (isOnlineReadMode) {
            primevalChapterUrl = BatchDownloadManager.extractFreeTypeParam(primevalUrl);
            onlineController = new DownloadMenu(this, chapterStore, ChapterAdapter, bookName);
            onlineController.setDownloadCallback(readCallback);
            onlineController.setStopCallback(onlineListener);
            onlineController.setDeleteCallback(chapterListener);
            onlineController.initViews();
            // A running paid or sync task reports to onlineCallback, and a running free task to
            // listenCallback. With no task running, no callback is set here.
            if (BatchDownloadManager.isPaidTaskRunning() || BatchDownloadManager.isSyncTaskRunning()) {
                BatchDownloadManager.setTaskCallback(onlineCallback);
            } else if (BatchDownloadManager.isFreeTaskRunning()) {
                BatchDownloadManager.setTaskCallback(listenCallback);
            }
        }

        // The first look-up for the first page uses the cached purchases rather than a forced
        // fetch.
        forceRefresh = false;
        loadPage(ChapterAdapter, siteId, currentPage);
        isFirstLoad = true;

    }

    @Override
    protected final void onNextPageClick(View view) {
        super.onNextPageClick(view);
        if (isLoading) {
            return;
        }
        // On the last page the next button records a refresh event and asks readCallback to
        // refresh instead of moving to another page.
        if (currentPage >= pageTotal) {
            AppConstants.onEvent(this, AppConstants.EVENT_PAGE, AppConstants.EVENT_PAGE_REFRESH);
            if (readCallback != null) {
                readCallback.onRefresh();
            }
            return;
        }
        currentPage++;
        loadPage(ChapterAdapter, siteId, currentPage);
    }

    @Override
    protected final boolean onBackKey() {
        // A back press during a wait cancels the download for the catalog's page index, marks the
        // menu complete and sends 1 to waitHandler before leaving.
        if (isWaiting()) {
            if (chapterStore != null) {
                DownloadManager.cancel(chapterStore.getPageIndex());
            }
            if (onlineController != null) {
                onlineController.showComplete();
            }
            if (waitHandler != null) {
                waitHandler.sendEmptyMessage(1);
            }
        }
        // Back to TextViewer: the earlier chapters and page are restored and the activity finishes
        // with RESULT_CANCELED, even while a batch task runs.
        if ("TextViewer".equals(getIntent().getStringExtra("from"))) {
            if (cachedChapters != null) {
                chapters = cachedChapters;
                currentPage = initialPage;
            }
            flushPending();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Otherwise a running batch task keeps the activity open behind the exit-confirm
            // dialog. The method always returns true, so the default back handling never runs.
            if (BatchDownloadManager.isTaskRunning()) {
                showDialog(4400);
                return true;
            }
            finishRequested = true;
            flushPending();
            finish();
        }
        return true;
    }

    @Override
    protected final void onExit() {
        super.onExit();
        // Writes the pending catalog entry under the same condition as flushPending.
        if (pageTotal < pendingIndex) {
            ChapterCatalog.backupCatalogCache(pendingKey, pendingValue);
            pendingIndex = -1;
            pendingPage = -1;
            pendingKey = null;
            pendingValue = null;
        }
        // 切回TextViewer
        if ("TextViewer".equals(getIntent().getStringExtra("from"))) {
            setResult(RESULT_CANCELED);
        } else if (BatchDownloadManager.isTaskRunning()) {
            showDialog(4400);
            return;
        }
        finish();

    }

    @Override
    protected final void onExtraAction() {
    }

    @Override
    protected final void onReload() {
        super.onReload();
        // The reload runs on a new plain thread, not on the page loader.
        Thread thread = new Thread(new ReloadRunnable(this));
        thread.start();
    }

    @Override
    public void finish() {
        // The download menu is closed before every finish, including the ones in onBackKey and
        // onExit.
        if (onlineController != null) {
            onlineController.hideMenu();
        }
        super.finish();
    }

    @Override
    protected final Bundle getBookmarkBundle() {
        Bundle bundle = new Bundle();

        // Type 1 with values copied straight from the intent; chapterIndex is -1 when the extra is
        // missing.
        bundle.putInt("type", 1);
        bundle.putString("bookName", getIntent().getStringExtra("filepath"));
        bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
        bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
        bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
        bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));

        return bundle;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ro_chapter;
    }

    @Override
    protected final Bundle getNoteBundle() {
        Bundle bundle = new Bundle();

        String bookName = getIntent().getStringExtra("filepath");
        String bookId = getIntent().getStringExtra("markBookId");
        String primevalChapterUrl = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = getIntent().getStringExtra("chapterName");
        // Type 0, keyed by the "booknoteids" extra, is used only when both the file path and the
        // primeval URL are empty; otherwise the same fields as the bookmark are used.
        if (TextUtils.isEmpty(bookName) && TextUtils.isEmpty(primevalChapterUrl)) {
            bundle.putInt("type", 0);
            bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
        } else {
            bundle.putInt("type", 1);
            bundle.putString("bookName", bookName);
            bundle.putString("bookID", bookId);
            bundle.putString("url", primevalChapterUrl);
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("chapterName", chapterName);
        }

        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 0:
                refreshAdapter();
                break;

            case 3:
                // Reader result 1 steps back one chapter, crossing to the previous page when at
                // its first chapter. For example, with currentChapterIndex 0 and currentPage 3,
                // page 2 loads with backFromPrevious set.
                if (resultCode == 1) {
                    if (currentChapterIndex > 0) {
                        currentChapterIndex--;
                        openChapter(currentChapterIndex);
                    } else if (currentPage > 1) {
                        currentPage--;
                        backFromPrevious = true;
                        loadPage(ChapterAdapter, siteId, currentPage);
                    } else {
                        ToastUtil.show(R.string.first_chapter);
                    }
                } else if (resultCode == 2) {
                    // Reader result 2 steps forward one chapter, crossing to the next page after
                    // chapterListSize - 1; on the last chapter of the last page only a toast is
                    // shown.
                    if (currentChapterIndex < chapterListSize - 1) {
                        currentChapterIndex++;
                        openChapter(currentChapterIndex);
                    } else if (currentPage < pageTotal) {
                        currentPage++;
                        forwardFromNext = true;
                        loadPage(ChapterAdapter, siteId, currentPage);
                    } else {
                        ToastUtil.show(R.string.last_chapter);
                    }
                }
                break;

            case 11:
                // After result 0 the purchase marks are refreshed and the same chapter is tried
                // again.
                if (resultCode == 0) {
                    refreshAdapter();
                    if (currentChapterIndex >= 0) {
                        onChapterClick(currentChapterIndex);
                    }
                }
                break;

            case 4500:
                ChapterDownloader task = BatchDownloadManager.getTask();
                // With a signed-in user the batch task is switched on a new thread; without one
                // the task is stopped with false.
                if (SessionManager.hasUser()) {
                    Thread thread = new Thread(new ChapterSwitchRunnable(this, task));
                    thread.start();
                } else {
                    if (task != null) {
                        task.stop(false);
                    }
                }
                break;

            case 7040:
                // Back from the pay check's login: the list takes taps again.
                resetLoadState(this);
                refreshAdapter();
                hideWaiting();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A parcelled Book wins; otherwise a Book is built from the separate extras and starts at
        // chapter 0.
        book = getIntent().getParcelableExtra("book");
        if (book == null) {
            ChapterAdapter = getIntent().getStringExtra("bookid");
            bookName = getIntent().getStringExtra("bookname");
            siteId = getIntent().getStringExtra("siteid");
            chaptersUrl = getIntent().getStringExtra("chaptersurl");
            book = new Book();
            book.setBookId(ChapterAdapter);
            book.setName(bookName);
            book.setSiteId(siteId);
            book.setFilePath(chaptersUrl);
            book.setLastReadChapterIndex(0);
        } else {
            ChapterAdapter = book.getBookId();
            bookName = book.getName();
            siteId = book.getSiteId();
            chaptersUrl = book.getFilePath();
        }

        int index = getIntent().getIntExtra("chapterIndex", 0);
        String ndactionChapterIndexString =
                getIntent().getStringExtra("ndaction_chapter_index");
        // A numeric ndaction_chapter_index overrides the "chapterIndex" extra.
        if (StringChecker.isNumeric(ndactionChapterIndexString)) {
            this.ndactionChapterIndex = Integer.valueOf(ndactionChapterIndexString);
            if (this.ndactionChapterIndex != Integer.MIN_VALUE) {
                index = this.ndactionChapterIndex;
            }
        }

        // The chapter index is split into a page and a position within it, using 20 per page. For
        // example, index 45 gives page 3 and offset 5, and index 0 gives page 1 and offset 0.
        currentPage = index / 20 + 1;
        chapterOffset = index % 20;
        startChapterOffset = chapterOffset;
        lastPageIndex = currentPage;
        initialPage = currentPage;

        String name = bookName;
        String tempPath = new String(BookFileUtils.resolvePath("/temp/", 20971520L));
        File file = new File(tempPath);
        if (file.exists() && file.isDirectory()) {
            // Only the first backup file matching the book name is handled. Online it is deleted;
            // offline its ".bck" suffix is stripped so it takes the place of the plain file, for
            // example "a/b.bck" becomes "a/b".
            File afile[] = file.listFiles(new BackupFileFilter(name));
            if (afile.length != 0) {
                file = afile[0];
                if (DownloadManager.isNetworkAvailable()) {
                    file.delete();
                } else {
                    String s2 = file.getAbsolutePath().substring(0,
                            file.getAbsolutePath().lastIndexOf(".bck"));
                    file.renameTo(new File(s2));
                }
            }
        }

        // Runs last, because the page load uses the book id, site id and page computed above.
        loadContent();
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        switch (i) {
            // Exit confirmation shown while a batch task runs: OK goes to ExitConfirmListener and
            // Cancel to DismissDialogListener.
            case 4400:
                return (new DialogBuilder(this)).setTitle(R.string.hite_humoral).setMessage(R.string.hint_exit_textviewer)
                        .setPositiveButton(R.string.label_ok, new ExitConfirmListener(this))
                        .setNegativeButton(R.string.label_cancel, new DismissDialogListener(this)).create();

            default:
                break;
        }
        return super.onCreateDialog(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除任务回调
        BatchDownloadManager.setTaskCallback((DownloadListener) null);
    }

    @Override
    public void onSkinChanged(boolean passiveChanged) {
        super.onSkinChanged(passiveChanged);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, whether focus is gained or lost, but only in online
        // read mode.
        if (isOnlineReadMode)
            WizardManager.show(this, GuideType.chapter_download);
    }
}
