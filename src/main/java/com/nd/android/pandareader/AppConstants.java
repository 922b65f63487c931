/*
 * Holds the event names and labels that screens report, and turns each report into a log line.
 * Timing works in pairs: onActivityResume and onPageStart store the current time under a key made
 * of a prefix and the screen's simple class name, and the matching onActivityPause or onPageEnd
 * removes that key and logs the elapsed milliseconds. The shared map is used only inside the
 * synchronized start and end, so the class lock guards it.
 */
package com.nd.android.pandareader;

import android.app.Activity;
import android.content.Context;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics: the names of the events the screens report and the labels that go with them,
 * and the calls that report them. Events, and the time each screen stayed in front, go to the log.
 */
public final class AppConstants {

    /**
     * Each shop tab event is paired with the label that goes with it in onEvent(Context, String,
     * String).
     */
    public static final String EVENT_HOME = "shop_home";
    public static final String LABEL_HOME = "home";
    public static final String EVENT_NOVEL = "shop_novel";
    public static final String LABEL_NOVEL = "novel";
    public static final String EVENT_BOOK = "shop_book";
    public static final String LABEL_BOOK = "book";
    public static final String EVENT_MAGAZINE = "shop_magazine";
    public static final String LABEL_MAGAZINE = "magazine";
    public static final String EVENT_CARTOON = "shop_cartoon";
    public static final String LABEL_CARTOON = "cartoon";
    public static final String EVENT_SEARCH = "shop_search";
    public static final String LABEL_SEARCH = "search";
    public static final String EVENT_TAB_MORE = "home_tab_more";
    public static final String LABEL_TAB_MORE = "more";

    public static final String EVENT_MENU = "chapter_menu";
    public static final String EVENT_MENU_LABEL = "menu";
    public static final String EVENT_DOWNLOAD_FREE = "chapter_download_free";
    public static final String EVENT_DOWNLOAD_FREE_LABEL = "free chapters";
    public static final String EVENT_DOWNLOAD_20 = "chapter_download_20";
    public static final String EVENT_DOWNLOAD_20_LABEL = "20 chapters";
    public static final String EVENT_DOWNLOAD_RESIDUAL = "chapter_download_residual";
    public static final String EVENT_DOWNLOAD_RESIDUAL_LABEL = "remaining chapters";
    public static final String EVENT_PAGE = "chapter_page";
    public static final String EVENT_PAGE_REFRESH = "refresh";

    public static final String EVENT_READER_CATALOG = "reader_catalog";
    public static final String LABEL_READER_CATALOG = "catalog";
    public static final String EVENT_READER_BOOKMARK = "reader_bookmark";
    public static final String LABEL_READER_BOOKMARK = "bookmark";
    public static final String EVENT_ACTION_CLICK = "reader_action";
    /**
     * PARAM_ACTION_SIGN and PARAM_SIGN are parameter names reported with the reader events, not
     * events themselves.
     */
    public static final String PARAM_ACTION_SIGN = "action";
    public static final String EVENT_SIGN_CLICK = "reader_sign";
    public static final String PARAM_SIGN = "sign";
    public static final String EVENT_RECOMMEND_CLICK = "reader_recommend";
    public static final String PAGE_READ_PANEL = "read panel";
    public static final String RECOMMEND_CLICK_LABEL = "recommend book";
    public static final String RECOMMEND_ITEM_CLICK = "recommend item";

    public static final String EVENT_SIGN = "user_sign";
    public static final String EVENT_SIGN_LABEL = "sign";

    /**
     * Each shelf sort option key is followed by its label, e.g. shelf_sort_type_1 with "by time".
     */
    public static final String OPTION_SORT_TYPE_0 = "shelf_sort_type_0";
    public static final String LABEL_SORT_TYPE_0 = "by name";
    public static final String OPTION_SORT_TYPE_1 = "shelf_sort_type_1";
    public static final String LABEL_SORT_TYPE_1 = "by time";
    public static final String OPTION_SORT_ORDER_0 = "shelf_sort_order_0";
    public static final String LABEL_SORT_ORDER_0 = "order 0";
    public static final String OPTION_SORT_ORDER_1 = "shelf_sort_order_1";
    public static final String LABEL_SORT_ORDER_1 = "order 1";
    public static final String OPTION_SORT_ORDER_2 = "shelf_sort_order_2";
    public static final String LABEL_SORT_ORDER_2 = "order 2";

    /** When each screen (or shop page) came to the front. */
    private static final Map<String, Long> shownSince = new HashMap<String, Long>();

    /**
     * All members are static, so no instance is made.
     */
    private AppConstants() {
    }

    /** Reports an event with its label. */
    public static void onEvent(Context context, String event, String label) {
        // The screen's simple class name is appended only when a context is given; with a null
        // context the line is just, e.g., "stat event shop_home [home]".
        Logger.info("stat event " + event + " [" + label + "]"
                + (context == null ? "" : " in " + context.getClass().getSimpleName()));
    }

    /** Reports an event known by its number (the reader's chapter, catalogue and exit actions). */
    public static void onEvent(int event) {
        // A numbered event carries no label or screen, only the number.
        Logger.info("stat event " + event);
    }

    public static void onActivityResume(Activity activity) {
        // The "activity " prefix keeps these keys apart from the "page " keys, so one screen can
        // be timed as an activity and as a page at the same time.
        start("activity " + activity.getClass().getSimpleName());
    }

    public static void onActivityPause(Activity activity) {
        end("activity " + activity.getClass().getSimpleName());
    }

    public static void onPageStart(Activity activity) {
        start("page " + activity.getClass().getSimpleName());
    }

    public static void onPageEnd(Activity activity) {
        end("page " + activity.getClass().getSimpleName());
    }

    private static synchronized void start(String name) {
        // A second start for the same key with no end in between overwrites the earlier time, so
        // only the latest interval is measured.
        shownSince.put(name, System.currentTimeMillis());
    }

    private static synchronized void end(String name) {
        // Because the key is removed, a second end, or an end with no start, logs nothing.
        Long since = shownSince.remove(name);
        if (since != null) {
            // Example: a start at 1000 ms and an end at 4500 ms for screen X log "stat activity X
            // shown 3500 ms".
            Logger.info("stat " + name + " shown " + (System.currentTimeMillis() - since) + " ms");
        }
    }
}
