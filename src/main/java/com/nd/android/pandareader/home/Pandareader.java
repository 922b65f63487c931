/*
 * Hosts the home screen as an activity group: a four-tab bar over a content shell, plus a
 * slide-out side menu whose entries are each wrapped by ClickStatProxy with a statistics key and
 * tag. Startup takes one of two paths from onCreate. On a fresh start a loading view covers the
 * screen and StartupHandler runs 100 ms later, ending with message 1100 to uiHandler; when the
 * activity is recreated from saved state, 1100 is sent at once. While the loading view is visible,
 * key and touch events are not dispatched. initMenu has to run before initViews, because initViews
 * sizes the menu panel from menuStyle.
 */
package com.nd.android.pandareader.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.AbstractActivityGroup;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.FeatureConfig;
import com.nd.android.pandareader.Statistics;
import com.nd.android.pandareader.bookread.session.ReaderSession;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.Bookshelf;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.bookshelf.SessionRefreshTask;
import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.ClickStatProxy;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.guide.GuideListener;
import com.nd.android.pandareader.common.view.DrawablePosition;
import com.nd.android.pandareader.common.view.ShelfPanel;
import com.nd.android.pandareader.common.view.OnPageChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.common.view.OnTabChangeListener;
import com.nd.android.pandareader.common.view.TabViewListener;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.BookShopActivity;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.task.SessionLoadTask;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareader.bookread.ndb.NdbCache;
import com.nd.android.pandareaderlib.util.DeviceInfoUtil;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The static helpers take the activity as an argument and set its package-private fields; each
 * handler and listener in the field initializers below is given this activity when it is
 * constructed.
 */
public class Pandareader extends AbstractActivityGroup {

    public static boolean sessionFlag = false;
    /**
     * Restored from the saved-state bundle in onCreate and reset in onDestroy; being static, it
     * keeps its value across instances in one process, and true makes onCreate skip the loading
     * screen.
     */
    public static boolean alreadyCreated;
    /**
     * Bundle key that onSaveInstanceState always writes as true.
     */
    private static String alreadyCreatedKey = "pandareader_already_created";
    /**
     * Set at the start of onCreate and cleared in onDestroy; refreshAccountTab does nothing while
     * it is null.
     */
    public static Pandareader instance;
    public static TextView titleView;
    /**
     * True only when the version string is non-empty and FirstRunChecker reports that this is not
     * the first run; disableWelcome clears it.
     */
    boolean showWelcome;
    TabGroup tabGroup;
    ViewGroup panelShell;
    ShelfPanel shelfPanel;
    ImageInfo menuStyle;
    ListView menuList;
    /**
     * Raw list of MenuItem with ten entries, or nine once the app recommendation entry is removed;
     * positions in menuList index straight into it.
     */
    List menuItems;
    /**
     * Mirrors the shelf panel's open state and changes only through toggleMenu.
     */
    boolean menuOpen;
    /**
     * Target from the intent_url extra: the value BOOK_SHOP opens the shop page, any other value
     * is loaded as a page url, and openBookShop clears it after use.
     */
    String intentUrl = null;
    /**
     * Set when a new intent switches to the shop tab; cleared by clearPendingTabSwitch.
     */
    boolean pendingTabSwitch = false;
    /**
     * False from onCreate and onPause; set true by markActive.
     */
    boolean active;
    /**
     * Runs the startup work that onCreate posts on a fresh start.
     */
    private Handler startHandler = new StartupHandler(this);

    Handler uiHandler = new HomeHandler(this);
    Handler delayHandler = new LoadingHandler(this);
    GuideListener guideListener = new GuideStepListener(this);
    TabViewListener viewListener = new MenuGuideListener(this);
    AdapterView.OnItemClickListener menuItemClickListener = new MenuItemDispatchListener(
            this);
    OnTabChangeListener tabSelectListener = new TabChangeListener(this);
    OnPageChangeListener tabChangeListener = new BookShopTabListener(this);

    /**
     * Lets a child activity hosted in this group show or hide the tab bar. It does nothing when
     * the activity is null, when its parent is null or not a Pandareader, or when the tab bar is
     * not built yet.
     */
    public static void setTabGroupVisibility(Activity activity,
                                             final int visibilty) {
        if (activity == null)
            return;

        final Activity group = activity.getParent();

        if (group == null || !(group instanceof Pandareader))
            return;

        if (((Pandareader) group).tabGroup != null) {
            ((Pandareader) group).tabGroup.setVisibility(visibilty);
        }
    }

    /**
     * With no user, or with the account tab selected (index 2, the third tab built in initViews),
     * the tab's icon is reset to the account selector and nothing else happens. Otherwise a
     * refresh task starts only when the cached bookshelf is missing, has no owner id, or belongs
     * to a user id other than the current one.
     */
    public static void refreshAccountTab() {
        if (instance != null && instance.tabGroup != null) {
            if (SessionManager.hasUser() == false
                    || instance.tabGroup.getSelectedIndex() == 2) {
                instance.tabGroup.setCenterIconResource(DrawablePosition.TOP,
                        R.drawable.tab_accout_selector);
                return;
            }
            Bookshelf bookShelf = SessionManager.getBookshelf();
            if (bookShelf == null
                    || TextUtils.isEmpty(bookShelf.ownerId)
                    || !bookShelf.ownerId.equals(AppUtils.getCurrentUserId())) {
                SessionRefreshTask task = new SessionRefreshTask(
                        new AccountInfoCallback());
                task.execute("");
            }
        }
    }

    static void markActive(Pandareader pandareader) {
        pandareader.active = true;
    }

    /**
     * Builds ten menu entries, each with a title, an icon selector and a click listener wrapped by
     * ClickStatProxy. It also sets menuStyle, which initViews needs, and starts a session load
     * when no user is loaded yet.
     */
    static void initMenu(Pandareader pandareader) {
        // The array slots fix the menu order; slot 7 must stay the app recommendation entry,
        // because the removal below works by index.
        MenuItem[] items = new MenuItem[10];
        MenuItem localFileItem = new MenuItem(pandareader,
                pandareader.getString(R.string.localfile),
                R.drawable.shelf_menu_file_selector);
        localFileItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new OpenFileBrowserListener(pandareader),
                        Statistics.MENU_LOCAL_FILE, Statistics.MENU_LOCAL_FILE_TAG);
        items[0] = localFileItem;
        MenuItem historyItem = new MenuItem(pandareader,
                pandareader.getString(R.string.pandereader_label_history_or_mark),
                R.drawable.shelf_menu_bookmark_selector);
        historyItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new OpenFavoritesListener(pandareader),
                        Statistics.MENU_HISTORY, Statistics.MENU_HISTORY_TAG);
        items[1] = historyItem;
        MenuItem favoriteItem = new MenuItem(pandareader,
                pandareader.getString(R.string.myfavorite),
                R.drawable.shelf_menu_favorite_selector);
        favoriteItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new UserCenterClickListener(pandareader),
                        Statistics.MENU_FAVORITE, Statistics.MENU_FAVORITE_TAG);
        items[2] = favoriteItem;
        MenuItem shareItem = new MenuItem(pandareader,
                pandareader.getString(R.string.shakeshare_in_label),
                R.drawable.shelf_menu_share_selector);
        shareItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new OpenMenuItemListener(pandareader),
                        Statistics.MENU_SHARE, Statistics.MENU_SHARE_TAG);
        items[3] = shareItem;
        MenuItem wifiItem = new MenuItem(pandareader,
                pandareader.getString(R.string.title_wifi_transfer),
                R.drawable.shelf_menu_wifi_selector);
        wifiItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new FileTransferClickListener(pandareader),
                        Statistics.MENU_WIFI, Statistics.MENU_WIFI_TAG);
        items[4] = wifiItem;
        MenuItem syncItem = new MenuItem(pandareader,
                pandareader.getString(R.string.syn_label_setting),
                R.drawable.shelf_menu_sync_selector);
        syncItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new SyncClickListener(pandareader),
                        Statistics.MENU_SYNC, Statistics.MENU_SYNC_TAG);
        items[5] = syncItem;
        MenuItem pluginItem = new MenuItem(pandareader,
                pandareader.getString(R.string.pandereader_label_plugin_center),
                R.drawable.shelf_menu_plugin_selector);
        pluginItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new PlugInClickListener(pandareader),
                        Statistics.MENU_HISTORY, Statistics.MENU_HISTORY_TAG);
        items[6] = pluginItem;
        MenuItem appRecommendItem = new MenuItem(pandareader,
                pandareader.getString(R.string.menu_app_recommend),
                R.drawable.shelf_menu_app_ad_selector);
        appRecommendItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new InfoBrowserClickListener(pandareader),
                        Statistics.MENU_APP_RECOMMEND, Statistics.MENU_APP_RECOMMEND_TAG);
        items[7] = appRecommendItem;
        MenuItem settingItem = new MenuItem(pandareader,
                pandareader.getString(R.string.common_label_system_setting),
                R.drawable.shelf_menu_setting_selector);
        settingItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new SettingClickListener(pandareader),
                        Statistics.MENU_SETTING, Statistics.MENU_SETTING_TAG);
        items[8] = settingItem;
        MenuItem aboutItem = new MenuItem(pandareader,
                pandareader.getString(R.string.about),
                R.drawable.shelf_menu_about_selector);
        aboutItem.clickListener = (AdapterView.OnItemClickListener) new ClickStatProxy()
                .wrap(pandareader, new AboutClickListener(pandareader),
                        Statistics.MENU_ABOUT, Statistics.MENU_ABOUT_TAG);
        items[9] = aboutItem;
        pandareader.menuItems = new ArrayList<>();
        pandareader.menuItems.addAll(Arrays.asList(items));
        // hide the app recommendation entry when the feature is off
        if (!FeatureConfig.getInstance().isAppRecommendEnabled()) {
            // Removing by index shifts the later entries up: settings moves from 8 to 7, about
            // moves from 9 to 8, and the list size becomes 9.
            pandareader.menuItems.remove(7);
        }
        // initViews reads menuStyle.width for the menu panel, so this must be set before initViews
        // runs.
        pandareader.menuStyle = DrawableUtil.getImageInfo(R.drawable.shelf_menu_bg_selected);
        // With no current user, a session load is started, and its callback is given this
        // activity.
        if (SessionManager.getCurrentUser() == null) {
            new SessionLoadTask(pandareader.getBaseContext(),
                    new SessionLoadCallback(pandareader)).execute("");
        }
    }

    /**
     * Finds the shell and the tab bar, then builds four tabs: shelf, shop, account and last. It
     * must run after setContentView in onCreate and after initMenu.
     */
    static void initViews(Pandareader pandareader) {
        pandareader.panelShell = (ViewGroup) pandareader.findViewById(R.id.panel_shell);
        pandareader.tabGroup = (TabGroup) pandareader.findViewById(R.id.tab_group);
        pandareader.tabGroup.setTopMargin(AppUtils.dipToPx(2.0F));
        pandareader.tabGroup.setBackgroundResource(R.drawable.tab_bar_bg);
        pandareader.tabGroup.setTabs(new TabItem[]{
                new TabItem(pandareader.getString(R.string.label_bookcase),
                        R.drawable.tab_shelf_selector),
                new TabItem(pandareader.getString(R.string.pad_text_shop),
                        R.drawable.tab_shop_selector),
                new TabItem(pandareader.getString(R.string.usergrade_label),
                        R.drawable.tab_accout_selector),
                new TabItem(pandareader.getString(R.string.label_last),
                        R.drawable.tab_last_selector)});
        pandareader.tabGroup.setTabTextColorRes(R.color.tab_title_state_list);
        pandareader.tabGroup.setLastTabTitleColor();
        pandareader.tabGroup.setTabClickListener(pandareader.tabSelectListener);
        pandareader.tabGroup.setPageChangeListener(pandareader.tabChangeListener);
        // an url passed with the intent opens the shop tab
        if (pandareader.intentUrl != null) {
            // Message 0 reaches delayHandler 500 ms after the shop tab is selected.
            pandareader.delayHandler.sendEmptyMessageDelayed(0, 500);
            pandareader.tabGroup.selectTab(1);
        } else {
            pandareader.tabGroup.selectTab(0);
        }
        pandareader.tabGroup.disableTabs(3);
        pandareader.tabGroup.invalidate();
        pandareader.menuList = (ListView) pandareader.findViewById(R.id.list_menu);
        pandareader.menuList.setOnItemClickListener(pandareader.menuItemClickListener);
        pandareader.menuList.setAdapter(new MenuAdapter(pandareader));
        // Sets the menu panel width to the width of the menu background image; this throws a
        // NullPointerException if initMenu has not set menuStyle.
        pandareader.findViewById(R.id.panel_menu).getLayoutParams().width = pandareader.menuStyle.width;
    }

    /**
     * Releases the reader session, finishes the activities popped from ActivityStack, then clears
     * the NDB cache and flushes statistics. The stack size is read once, so the loop pops exactly
     * that many times; a null pop is skipped.
     */
    static void exitApp() {
        ReaderSession.getInstance().release();
        int count = ActivityStack.getInstance().size();
        for (int i = 0; i < count; i++) {
            ActivityStack.getInstance();
            BaseActivity activity = ActivityStack.popActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        NdbCache.clear();
        Statistics.flush();
    }

    static void disableWelcome(Pandareader pandareader) {
        pandareader.showWelcome = false;
    }

    /**
     * A pending intent url takes precedence. BOOK_SHOP launches BookShopActivity; any other value
     * opens ShowInfoBrowserActivity with the url and from_book_shop set. The url is then cleared
     * so that later calls fall through. Without a url, a browser page that was already started is
     * launched again; otherwise the shop list opens.
     */
    static void openBookShop(Pandareader pandareader) {
        if (pandareader.intentUrl != null) {
            if (pandareader.intentUrl.equals("BOOK_SHOP")) {
                pandareader.launchActivity(BookShopActivity.class);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("code_visit_url", pandareader.intentUrl);
                bundle.putBoolean("from_book_shop", true);
                pandareader.launchActivity(ShowInfoBrowserActivity.class, bundle);
            }
            pandareader.intentUrl = null;
        } else if (pandareader.isActivityStarted(ShowInfoBrowserActivity.class)) {
            pandareader.launchActivity(ShowInfoBrowserActivity.class);
        } else {
            pandareader.launchActivity(BookShopActivity.class);
        }
    }

    static void clearPendingTabSwitch(Pandareader pandareader) {
        pandareader.pendingTabSwitch = false;
    }

    /**
     * Returns the panel shell that initViews finds; it is null until initViews runs.
     */
    @Override
    protected final ViewGroup createContentView() {
        return panelShell;
    }

    /**
     * Flips the shelf panel and returns the new state. A call within the 200 debounce window for
     * the same panel, or with no panel, changes nothing and returns the current menuOpen.
     */
    public final boolean toggleMenu(boolean closeWithAnim) {
        if (shelfPanel != null
                && AppUtils.checkDebounce(shelfPanel.hashCode(), 200)) {
            menuOpen = shelfPanel.toggle(closeWithAnim);
        }
        return menuOpen;
    }

    /** Titles of the side menu's entries, in order. */
    public final String[] getMenuTitles() {
        // A null list, as before initMenu runs, gives an empty array.
        String[] titles = new String[menuItems == null ? 0 : menuItems.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((MenuItem) menuItems.get(i)).title;
        }
        return titles;
    }

    /** Runs the side menu entry at position, as a tap on it does. */
    public final void openMenuItem(int position) {
        ((MenuItem) menuItems.get(position)).clickListener.onItemClick(menuList, null, position, position);
    }

    public final boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * Posts message 0 to delayHandler 100 ms later with both arguments set to 1; only these
     * arguments set it apart from the bare message 0 posted by initViews and onPause.
     */
    public final void postMenuRefresh() {
        Message delayMsg = delayHandler.obtainMessage(0, 1, 1);
        delayHandler.sendMessageDelayed(delayMsg, 100);
    }

    /**
     * Routes keys here because onKeyDown swallows everything. Back with the menu open closes the
     * menu only when the current child is BookShelfActivity, and the event is consumed either way.
     * Menu on the bookshelf toggles on key down and also consumes key up. A back key-down with the
     * menu closed goes first to the child's onKeyDown; if the child leaves it unhandled, exit
     * dialog 3310 opens. All other events take the default path.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (findViewById(R.id.loading).getVisibility() == View.VISIBLE) {
            return false;
        }
        boolean ret = true;
        final Activity act = getCurrentActivity();
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && menuOpen) {
            int[] location = new int[2];
            menuList.getLocationOnScreen(location);
            if (act != null && act instanceof BookShelfActivity)
                toggleMenu(true);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && act != null
                && act instanceof BookShelfActivity) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                toggleMenu(true);
        } else if (act != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            boolean handled = act.onKeyDown(event.getKeyCode(), event);
            if (!handled && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                showDialog(3310);
            }

        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    /**
     * While the menu is open, a touch-down left of the menu list's on-screen x closes the menu and
     * is consumed. For example, with the list starting at x 120, a touch at x 50 closes it. Other
     * touches take the default path.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (findViewById(R.id.loading).getVisibility() == View.VISIBLE) {
            return false;
        }
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN && menuOpen
                && menuList != null) {
            int[] location = new int[2];
            menuList.getLocationOnScreen(location);
            if (ev.getX() < location[0]) {
                toggleMenu(true);
                return true;
            }
        }
        ret = super.dispatchTouchEvent(ev);

        return ret;
    }

    @Override
    public void finish() {
        super.finish();
        Logger.debug("$$ " + " finish activity: " + getClass().getSimpleName());
    }

    /**
     * Request code 1240 starts a sync only when a user is signed in; without one it falls through
     * to the default handling. Request code 1220 sends message 1103 to uiHandler whatever the
     * result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1240 && SessionManager.hasUser() == true) {
            SyncStarter.start(this);
        } else if (requestCode == 1220) {
            uiHandler.sendEmptyMessage(1103);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        instance = this;
        active = false;
        if (Build.MODEL.equals("M040"))
            AppUtils.fixStatusBar(getWindow().getDecorView());
        String versionName = getString(R.string.version);
        showWelcome = !TextUtils.isEmpty(versionName)
                && !FirstRunChecker.isFirstRun(this);
        AppUtils.setupWindow(getWindow());
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Null when the intent has no intent_url extra, and initViews then selects the shelf tab.
        intentUrl = intent.getStringExtra("intent_url");
        setContentView(R.layout.layout_shell);
        // A saved bundle means the activity is being recreated, so the loading screen is skipped.
        if (bundle != null) {
            alreadyCreated = bundle.getBoolean(alreadyCreatedKey, false);
        }
        // getIdentifier returns 0 when the package has no drawable named loading_logo. If one
        // exists, it becomes the loading background and the separate logo image is hidden.
        int resId = getResources().getIdentifier("loading_logo", "drawable",
                getPackageName());
        if (resId > 0) {
            findViewById(R.id.loading).setBackgroundResource(resId);
            findViewById(R.id.image_logo).setVisibility(View.GONE);
        }

        // On a fresh start, the loading view is shown, which blocks input, and StartupHandler runs
        // after 100 ms. On recreation, control goes straight to message 1100, the same message
        // StartupHandler sends when it finishes.
        if (!alreadyCreated) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            startHandler.sendEmptyMessageDelayed(0, 100);
        } else {
            findViewById(R.id.loading).setVisibility(View.GONE);
            uiHandler.sendEmptyMessage(1100);
        }

    }

    /**
     * Only id 3310, the exit confirmation opened from dispatchKeyEvent, is built here: OK uses
     * ExitDialogListener and cancel uses ExitCancelListener. Other ids go to the default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        if (id == 3310) {

            dlg = new DialogBuilder(this)
                    .setTitle(R.string.hite_humoral)
                    .setMessage(R.string.exit_tip)
                    .setPositiveButton(R.string.OK, new ExitDialogListener(this))
                    .setNegativeButton(R.string.cancel, new ExitCancelListener(this))
                    .create();
        }

        if (dlg == null) {
            dlg = super.onCreateDialog(id);
        }
        return dlg;
    }

    /**
     * Clears the static state, so a later onCreate without saved state shows the loading screen
     * again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        alreadyCreated = false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // disable any keys, the keys are dispatched in dispatchKeyEvent
        return true;
    }

    /**
     * The new intent replaces the old one so that getIntent sees it. A non-empty intent_url closes
     * the menu without animation, marks pendingTabSwitch and selects the shop tab. When the tab
     * bar is not built yet, the url is only stored for initViews to act on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        intentUrl = getIntent().getStringExtra("intent_url");
        if (!TextUtils.isEmpty(intentUrl)) {
            if (menuOpen) {
                toggleMenu(false);
            }
            if (tabGroup != null) {
                pendingTabSwitch = true;
                tabGroup.selectTab(1);
            }
        }

    }

    /**
     * Posts message 0 to delayHandler two seconds after pausing and marks the group inactive.
     */
    @Override
    protected void onPause() {
        super.onPause();
        delayHandler.sendEmptyMessageDelayed(0, 2000);
        active = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(alreadyCreatedKey, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Touches that reach the activity are ignored while the loading view shows.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return findViewById(R.id.loading).getVisibility() == View.VISIBLE ? false
                : super.onTouchEvent(event);

    }

}
