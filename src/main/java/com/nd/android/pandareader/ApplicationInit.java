/*
 * Sets up process-wide state when the application starts. Static fields hold the context, package
 * name, device and version details, server URLs and session id for other classes to read. onCreate
 * configures file paths and the toast and device helpers, restores a saved session id, then starts
 * InitThread. Two static helpers take the instance explicitly: buildAutoLoginUrl signs the mobile
 * key and assembles the login URL, and autoLogin fetches that URL and stores any session id found.
 * The URL must be built before autoLogin reads it.
 */
package com.nd.android.pandareader;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.favorite.model.FavoriteNoteItem;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.wxapi.WXApiManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.util.DeviceInfoUtil;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;

import java.util.ArrayList;

public class ApplicationInit extends Application {
    private static ArrayList dataList;
    private static FavoriteNoteItem favoriteManager;
    public static Context appContext = null;
    public static String sessionId = null;
    public static String versionName = null;
    public static String sysVersion = null;
    public static String channelId = "00000000";
    public static String resolution = null;
    public static String mobileKey = null;
    public static String imei = null;
    public static String backupServerUrl = ServerUrls.server("http://backup.reader.example/");
    public static String serviceServerUrl = ServerUrls.server("http://service.reader.example/");
    public static String packageName = null;
    /**
     * rgbColors and colorNames are parallel five-entry arrays matched by index. noteDrawables has
     * a sixth, gray entry with no color pair.
     */
    private static int[] rgbColors = {Color.rgb(246, 45, 43), Color.rgb(234, 224, 55), Color.rgb(43, 243, 246), Color.rgb(68, 234, 55), Color.rgb(119, 55, 234)};
    private static String[] colorNames = {"RGB(246,45,43)", "RGB(234,224,55)", "RGB(43,243,246)", "RGB(68,234,55)", "RGB(119,55,234)"};
    private static int[] noteDrawables = {R.drawable.note_red, R.drawable.note_yellow, R.drawable.note_blue, R.drawable.note_green, R.drawable.note_purple, R.drawable.note_gray};
    public static boolean autoLoginEnabled = true;
    public static boolean syncEnabled = true;
    public static boolean offlineMode = false;
    String autoLoginUrl;
    String productId;
    String sign;

    /**
     * Decodes with ARGB_4444, which uses two bytes per pixel, and returns null if decoding throws.
     * Depends on appContext being set in onCreate.
     */
    public static Bitmap loadBitmap(int i) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            bitmap = BitmapFactory.decodeResource(appContext.getResources(), i, options);
        } catch (Exception e) {
            Logger.error(e);
            bitmap = null;
        }
        return bitmap;
    }

    public ApplicationInit() {
        this.productId = "1";
        this.sign = null;
        this.autoLoginUrl = null;
    }

    public static ArrayList getDataList() {
        return dataList;
    }

    // Builds the signed auto-login request URL from the device's mobile key
    static void buildAutoLoginUrl(ApplicationInit init) {
        mobileKey = MobileKeyProvider.getMobileKey(appContext);
        // The sign is the digest of the mobile key followed by a fixed salt. A null key is turned
        // into the text "null" by String.valueOf.
        init.sign = new SignatureGenerator()
                .digest(new StringBuilder(String.valueOf(mobileKey)).append("YOUR_SIGN_SALT").toString());
        // The weixin client parameter is added only when the WeChat manager reports support.
        String clientApp = WXApiManager.getInstance().isSupported() ? "&clientapp=weixin" : "";
        init.autoLoginUrl = new StringBuilder(String.valueOf(ServerUrls.baseUrl)).append("Service/GetResourceData.aspx?mt=4&qt=601").append(clientApp)
                .append("&pid=").append(init.productId).append("&ver=").append(versionName).append("&chl=").append(channelId).append("&sysver=")
                .append(sysVersion).append("&mobilekey=").append(mobileKey).append("&sign=").append(init.sign).append("&resolution=")
                .append(resolution).toString();
    }

    public static void setFavoriteManager(FavoriteNoteItem fileManagerItemManager) {
        favoriteManager = fileManagerItemManager;
    }

    public static void setDataList(ArrayList arrayList) {
        dataList = arrayList;
    }

    public static FavoriteNoteItem getFavoriteManager() {
        return favoriteManager;
    }

    // Requests the auto-login URL and stores the session id found in the response
    static void autoLogin(ApplicationInit init) {
        int index = -1;
        Logger.debug("Auto Login url\uff1a + " + init.autoLoginUrl);
        // A null response is handled the same as a response without the tag.
        String response = DownloadManager.getInstance(DownloadType.get).fetch(init.autoLoginUrl, -1);
        if (response != null) {
            index = response.indexOf("<sessionid>");
        }
        String session;
        if (index < 0) {
            session = null;
        } else {
            // skip past the opening tag
            index += 11;
            // Example: for "<r><sessionid>ab12</sessionid></r>" the tag is found at 3. Adding the
            // tag length of 11 gives 14, and the text up to the closing tag, "ab12", becomes the
            // session.
            String rest = response.substring(index);
            session = rest.substring(0, rest.indexOf("</sessionid>"));
        }
        // With no tag, the session id loaded earlier is kept.
        if (session != null) {
            sessionId = session;
            AppUtils.saveSessionId(session, appContext);
        }
        Logger.debug(sessionId != null ? "session id received" : "no session id");
    }

    public static int[] getColorValues() {
        return rgbColors;
    }

    public static int[] getNoteDrawables() {
        return noteDrawables;
    }

    public static String[] getColorNames() {
        return colorNames;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getBaseContext();
        packageName = getPackageName();
        BookFileUtils.setPackageName(packageName);
        BookFileUtils.setBaseDir(AppConfig.getInstance().getBaseDir());
        ToastUtil.init();
        DeviceInfoUtil.init(appContext);
        // Only a missing or empty session id is replaced by the one saved on the device.
        if (sessionId == null || sessionId.equals("")) {
            sessionId = AppUtils.loadSessionId(appContext);
        }
        // InitThread is started last, after appContext, the package name and the session id are
        // set.
        new InitThread(this).start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
