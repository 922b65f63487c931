package com.nd.android.pandareader.misc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ZoneUpdater;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide helpers: screen units, the soft keyboard, file endings, opening links, image loading,
 * the saved session id and the few flags the reader and the payment dialogs share.
 */
public final class AppUtils {

    private static final String PREFS_NAME = "app_utils";

    private static final String KEY_SESSION_ID = "session_id";

    private static final String CUSTOM_SCHEME_PREFIX = "custom_";

    /** Last time each key passed {@link #checkInterval(int, int)}. */
    private static final Map<Integer, Long> lastPassTimes = new HashMap<Integer, Long>();

    /** Until this time {@link #checkInterval(int, int)} lets nothing pass. */
    private static long lockedUntil = 0L;

    private static boolean confirmFlag = false;

    private static boolean cancelFlag = false;

    private static boolean payHintPending = false;

    private static boolean payHintShown = true;

    private static boolean paymentDeclined = false;

    private static boolean rechargeDeclined = false;

    private static boolean showPurchaseHint = true;

    private static boolean syncEnabled = true;

    private AppUtils() {
    }

    private static Context context() {
        return ApplicationInit.appContext;
    }

    private static DisplayMetrics metrics() {
        Context context = context();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dipToPx(float dip) {
        return (int) (dip * metrics().density + 0.5F);
    }

    public static float dipToPxFloat(int dip) {
        return dip * metrics().density;
    }

    public static float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    /** {@link TypedValue#applyDimension} with the app's display metrics. */
    public static float applyDimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, metrics());
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics dm = metrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of whatever view has the focus in the activity. */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the keyboard for the view after the delay, once its window is up. */
    public static void showSoftInput(final View view, long delayMillis) {
        if (view == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(view);
            }
        }, delayMillis);
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Whether the name ends with one of the endings in the string array resource. */
    public static boolean hasFileEnding(String name, int arrayId) {
        Context context = context();
        if (name == null || context == null) {
            return false;
        }
        String lower = name.toLowerCase();
        for (String ending : context.getResources().getStringArray(arrayId)) {
            if (lower.endsWith(ending.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** A file name starting with a dot is hidden. */
    public static boolean isHidden(String name) {
        return name != null && name.startsWith(".");
    }

    public static void setLayerType(View view, int layerType) {
        if (view != null) {
            view.setLayerType(layerType, null);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Whether the app has been set up, so its screens can be shown or removed. */
    public static boolean isAvailable() {
        return ApplicationInit.appContext != null;
    }

    /** Whether a network connection is up. */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** Type name of the connected network ("WIFI", "MOBILE" ...), or null when offline. */
    public static String getNetworkName() {
        NetworkInfo info = activeNetwork(context());
        return info != null && info.isConnected() ? info.getTypeName() : null;
    }

    /** Whether no process of the app is in the foreground. */
    public static boolean isInBackground() {
        Context context = context();
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * True when the key has not passed within the last {@code intervalMillis} and no lock is on;
     * a pass restarts the key's interval. Guards against double taps and repeated gestures.
     */
    public static synchronized boolean checkInterval(int key, int intervalMillis) {
        long now = System.currentTimeMillis();
        if (now < lockedUntil) {
            return false;
        }
        return checkDebounce(key, intervalMillis);
    }

    /** Like {@link #checkInterval(int, int)} but not held by {@link #lockFor(int)}: a double-tap guard alone. */
    public static synchronized boolean checkDebounce(int key, int intervalMillis) {
        long now = System.currentTimeMillis();
        Long last = lastPassTimes.get(key);
        if (last != null && now - last < intervalMillis) {
            return false;
        }
        lastPassTimes.put(key, now);
        return true;
    }

    /** Lets no {@link #checkInterval(int, int)} pass for the given time. */
    public static synchronized void lockFor(int millis) {
        lockedUntil = System.currentTimeMillis() + millis;
    }

    /** Once the shelf is first shown, the zone configuration and update check start (when due). */
    public static void onFirstResume() {
        ZoneUpdater.getInstance().startUpdate();
    }

    /**
     * Opens a link: an {@code ndaction:} link or a local command runs in the app, any other
     * address opens in the in-app browser.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (context instanceof Activity && NdActionRouter.forActivity((Activity) context).handleUrl(url, true)) {
            return;
        }
        Intent intent = new Intent(context, ShowInfoBrowserActivity.class);
        intent.putExtra("code_visit_url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Brings an open screen of the class back to the front. */
    public static void switchToActivity(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /**
     * Whether a screen that opened a reader closes behind it: the catalogue and list screens do,
     * so that leaving the reader goes back past them.
     */
    public static boolean shouldCloseCaller(Activity activity) {
        if (!(activity instanceof BaseActivity) || activity.isFinishing()) {
            return false;
        }
        ActivityType type = ((BaseActivity) activity).getActivityType();
        return ActivityType.ro_chapter.equals(type) || ActivityType.chm_index2.equals(type)
                || ActivityType.epub_info.equals(type) || ActivityType.ndbtype1_online.equals(type);
    }

    /** A top-level screen may close when its page can go back no further; one inside a tab group may not. */
    public static boolean canFinish(Activity activity) {
        return activity != null && activity.getParent() == null && !activity.isFinishing();
    }

    /** Auto-scrolling is not carried over for a reader that is closing. */
    public static boolean shouldDisableAutoScroll(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Sets a (possibly private) int field declared by the object's class or one of its superclasses. */
    public static void setFieldValue(Object target, String fieldName, int value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.setInt(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                Logger.error(e);
                return;
            }
        }
    }

    /** Redraws a seek bar after its pressed state or its sizes changed. */
    public static void invalidateSeekBar(View seekBar) {
        seekBar.refreshDrawableState();
        seekBar.invalidate();
    }

    /** Shows the status bar again on devices whose window starts without it. */
    public static void fixStatusBar(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** A 32-bit window, so gradients and covers draw without banding. */
    public static void setupWindow(Window window) {
        window.setFormat(PixelFormat.RGBA_8888);
    }

    public static String getTag(Class<?> c) {
        return c.getSimpleName();
    }

    /**
     * Index of the signing key for a request now: the hour of the day, 0 to 23, one per entry of
     * {@link AppConfig#SIGN_KEYS}.
     */
    public static int getTimestamp() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) % AppConfig.SIGN_KEYS.length;
    }

    /** The client's product id, as sent in the common request parameters. */
    public static String getClientId() {
        return CommonUtils.PRODUCT_ID;
    }

    public static String getCurrentUserId() {
        return SessionManager.getUserName();
    }

    public static void saveSessionId(String sessionId, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (sessionId == null) {
            editor.remove(KEY_SESSION_ID);
        } else {
            editor.putString(KEY_SESSION_ID, sessionId);
        }
        editor.commit();
    }

    public static String loadSessionId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SESSION_ID, null);
    }

    /** Escapes the LIKE wildcards and the escape character itself ('\'). */
    public static String escapeLike(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /** The name shown for a book file: its file name without the extension. */
    public static String toDisplayName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Trims the name and collapses runs of white space to one blank. */
    public static String normalizeName(String name) {
        return name == null ? null : name.trim().replaceAll("\\s+", " ");
    }

    /** An address trimmed, with "http://" put in front when it names no scheme. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim();
        return s.length() == 0 || s.contains("://") || s.startsWith("ndaction:") ? s : "http://" + s;
    }

    /** A path with repeated separators collapsed. */
    public static String normalizePath(String path) {
        return path == null ? null : path.replaceAll("/{2,}", "/");
    }

    /**
     * The book name an item's extra key stands for: the key's last path part without its
     * extension, or null for an empty key.
     */
    public static String resolveFileName(String extraKey) {
        if (TextUtils.isEmpty(extraKey)) {
            return null;
        }
        String name = toDisplayName(extraKey.trim());
        return TextUtils.isEmpty(name) ? null : name;
    }

    /** Deletes the cached catalogue files of an online book's address. */
    public static void clearCache(String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl)) {
            return;
        }
        String prefix = new SignatureGenerator().digest(CommonUtils.normalizeUrl(sourceUrl));
        File dir = new File(BookFileUtils.resolvePath("/temp/CatalogCache/"));
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(prefix)) {
                file.delete();
            }
        }
    }

    /** Name of the user's own colour scheme for the current day or night mode. */
    public static String getCustomSchemeName() {
        return CUSTOM_SCHEME_PREFIX + (SettingManager.getInstance().isNightModeEnabled() ? "night" : "day");
    }

    /** The scheme installed with the app. */
    public static String getDefaultSchemeName() {
        return context().getString(R.string.otherSetting_label_defaultScheme);
    }

    /** Whether a saved scheme of that name exists. */
    public static boolean isValidSchemeName(String name) {
        return !TextUtils.isEmpty(name) && new File(BookFileUtils.resolvePath("/SettingScheme/" + name)).exists();
    }

    /** The name shown for a scheme: the user's own scheme shows as the custom colour label. */
    public static String getSchemeDisplayName(String name) {
        if (name == null) {
            return "";
        }
        return name.startsWith(CUSTOM_SCHEME_PREFIX) ? context().getString(R.string.custom_color) : name;
    }

    /** A magazine's name from its address: the {@code name=} parameter, else the file name. */
    public static String getNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String name = queryValue(url, "name");
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return toDisplayName(path);
    }

    private static String queryValue(String url, String key) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        String params = query >= 0 ? url.substring(query + 1) : url;
        for (String pair : params.split("[&,]")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(key)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    /**
     * Decodes an image file or address, sampled down so it is not much larger than the size
     * asked for (-1: full size). Null when it cannot be read.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            if (isRemote(path)) {
                byte[] data = download(path);
                if (data == null) {
                    return null;
                }
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize(bounds, width, height);
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds, width, height);
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }

    /** Like {@link #decodeBitmap}, then scaled to exactly the size asked for. */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        Bitmap bitmap = decodeBitmap(path, width, height);
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Loads the image in the background and shows it in the view when it has arrived. */
    public static void loadImage(String path, ImageView imageView, int width, int height) {
        new BitmapLoadThread(path, width, height, new ImageSetHandler(imageView)).start();
    }

    /** Loads the image in the background, scaled to the size, and shows it in the view. */
    public static void loadScaledImage(String path, ImageView imageView, int width, int height) {
        new BitmapLoaderThread(path, width, height, new ImageViewHandler(imageView)).start();
    }

    private static boolean isRemote(String path) {
        String lower = path.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static byte[] download(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** The reader's chapter-load dialog: set once the user answered it. */
    public static synchronized boolean getConfirmFlag() {
        return confirmFlag;
    }

    public static synchronized void setConfirmFlag(boolean value) {
        confirmFlag = value;
    }


    /** Set when the user cancelled the reader's chapter-load dialog. */
    public static synchronized void setCancelFlag(boolean value) {
        cancelFlag = value;
    }

    /** Whether the price prompt with the "don't ask again" box is shown before a purchase. */
    public static synchronized boolean isPayHintShown() {
        return payHintShown;
    }

    public static synchronized void setPayHintShown(boolean value) {
        payHintShown = value;
    }

    /** The state of the prompt's box, taken over by {@link #setPayHintShown} when the user goes on. */
    public static synchronized boolean isPayHintPending() {
        return payHintPending;
    }

    public static synchronized void setPayHintPending(boolean value) {
        payHintPending = value;
    }


    /** Set when the user declined to pay for a chapter. */
    public static synchronized void setPaymentDeclined(boolean value) {
        paymentDeclined = value;
    }


    /** Set when the user declined to recharge. */
    public static synchronized void setRechargeDeclined(boolean value) {
        rechargeDeclined = value;
    }

    /** Whether buying a chapter first shows the purchase hint. */
    public static synchronized boolean shouldShowPurchaseHint() {
        return showPurchaseHint;
    }

    public static synchronized void setShowPurchaseHint(boolean value) {
        showPurchaseHint = value;
    }

    /** Whether the reading position of an online book is still to be synchronised. */
    public static synchronized boolean isSyncEnabled() {
        return syncEnabled;
    }

    public static synchronized void setSyncEnabled(boolean value) {
        syncEnabled = value;
    }
}
