package com.nd.android.pandareader;

import android.view.View;

/**
 * The app's fixed configuration: the addresses of the shop, the services and the pages it opens,
 * the platform code sent to the user centre, and the storage folder name. Every address goes
 * through {@link ServerUrls#server(String)}, so the {@code pandareader.server} property moves
 * them all to one server.
 */
public final class AppConfig {

    public static final String serverUrl = ServerUrls.server("http://soft.reader.example/");

    public static final String baseUrl = ServerUrls.server("http://reader.example/Service/Visit.aspx?index=");

    public static final String URL_HOME = ServerUrls.server("http://shop.reader.example/Shop/Index.aspx?tab=home");

    public static final String URL_NOVEL = ServerUrls.server("http://shop.reader.example/Shop/Index.aspx?tab=novel");

    public static final String URL_BOOK = ServerUrls.server("http://shop.reader.example/Shop/Index.aspx?tab=book");

    public static final String URL_MAGAZINE = ServerUrls.server("http://shop.reader.example/Shop/Index.aspx?tab=magazine");

    public static final String URL_CARTOON = ServerUrls.server("http://shop.reader.example/Shop/Index.aspx?tab=cartoon");

    public static final String INFO_URL = ServerUrls.server("http://reader.example/Info/Index.aspx?page=info");

    public static final String CODE_VISIT_URL = ServerUrls.server("http://reader.example/Info/Index.aspx?page=visit");

    public static final String RECHARGE_URL = ServerUrls.server("http://pay.reader.example/Pay/Recharge.aspx?");

    public static final String QUERY_BASE_URL = ServerUrls.server("http://reader.example/Service/GetResourceData.aspx");

    public static final String PUSH_INFO_URL = ServerUrls.server("http://reader.example/Service/PushInfo.ashx?mt=4");

    public static final String UPDATE_LIST_URL = ServerUrls.server("http://reader.example/Service/UpdateList.ashx?mt=4");

    public static final String ZONE_CONFIG_URL = ServerUrls.server("http://reader.example/Service/ZoneConfig.ashx?mt=4");

    public static final String SCHEME_LIST_URL = ServerUrls.server("http://reader.example/Service/ColorSchemes.ashx?mt=4");

    public static final String URL_COMMENT = ServerUrls.server("http://reader.example/Service/NewResComment.ashx?action=postquestion");

    public static final String URL_REWARD = ServerUrls.server("http://reader.example/Service/NewResComment.ashx?action=postrewardcomment");

    public static final String URL_NOTE = ServerUrls.server("http://reader.example/Service/NewResComment.ashx?action=postnote");

    public static final String URL_BOOK_INFO = ServerUrls.server("http://reader.example/Service/BookInfo.ashx?mt=4");

    public static final String rewardInfoUrl = ServerUrls.server("http://reader.example/Service/RewardInfo.ashx?mt=4");

    public static final String keywordSuggestUrl = ServerUrls.server("http://search.reader.example/Search/Suggest.ashx?mt=4");

    public static final String popWordsUrl = ServerUrls.server("http://search.reader.example/Search/PopWords.ashx?mt=4");

    public static final String softwareCommendUrl = ServerUrls.server("http://soft.reader.example/Soft/Recommend.aspx");

    public static final String novelUrl = ServerUrls.server("http://books.example/Novel/Detail.aspx?from=client");

    public static final String magazineUrl = ServerUrls.server("http://books.example/Zine/Detail.aspx?from=client");

    public static final String bookUrl = ServerUrls.server("http://books.example/Book/Detail.aspx?from=client");

    public static final String cartoonUrl = ServerUrls.server("http://books.example/Cartoon/Detail.aspx?from=client");

    public static final String PURCHASE_URL = ServerUrls.server("http://pay.reader.example/Pay/Purchase.ashx?mt=4");

    public static final String BATCH_URL = ServerUrls.server("http://pay.reader.example/Pay/Batch.ashx?mt=4");

    public static final String CHAPTER_LIST_URL = ServerUrls.server("http://reader.example/Service/ChapterList.ashx?mt=4");

    public static final String FEEDBACK_URL = ServerUrls.server("http://reader.example/Info/Feedback.aspx?mt=4");

    /** The user-centre address handed to the account SDK when it starts. */
    public static final String SDK_INIT_PARAM = ServerUrls.server("http://service.example/usercenter/UP.aspx");

    /** Platform code the account SDK sends with each request. */
    public static final int platform = 8;

    /**
     * Keys of the purchased-chapter query, picked by the hour of the request
     * ({@code AppUtils.getTimestamp()}). The server holds the same list.
     */
    public static final String[] SIGN_KEYS = new String[24];

    static {
        for (int i = 0; i < SIGN_KEYS.length; i++) {
            SIGN_KEYS[i] = "SIGN_KEY_" + i;
        }
    }

    private static final AppConfig instance = new AppConfig();

    /** Name of the app's folder on the storage roots. */
    private final String baseDir = "NdReader";

    /** Whether the about screen offers the manual update check. */
    private final boolean checkUpdateEnabled = true;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public int getCheckUpdateVisibility() {
        return checkUpdateEnabled ? View.VISIBLE : View.GONE;
    }
}
