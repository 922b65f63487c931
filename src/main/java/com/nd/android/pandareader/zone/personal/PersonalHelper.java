package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPersonalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the user centre: opening a page in MetaDetailActivity, the cache file of a page's
 * data, links in texts, and the pictures of the lists (covers, avatars, icons), which are fetched
 * in the background, kept in memory while the user centre is in use and on disk under
 * /temp/personal/images/.
 */
public final class PersonalHelper {

    /** Told when a picture pulled for index arrives (null when it could not be fetched). */
    public interface OnPullDrawableListener {
        void onPulled(int index, Drawable drawable, String url);
    }

    private static final String DATA_DIR = "/temp/personal/";
    private static final String IMAGE_DIR = "/temp/personal/images/";
    private static final Pattern LINK = Pattern.compile("(?:https?://|ndaction:)[^\\s\"'<>]+");

    private static final Map<String, Drawable> drawables = new HashMap<String, Drawable>();
    private static final Set<String> pulling = new HashSet<String>();
    private static final Map<String, ArrayList<Runnable>> waiting = new HashMap<String, ArrayList<Runnable>>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ExecutorService executor;
    private static boolean resourceUsed;

    private PersonalHelper() {
    }

    /** Opens the page of entry in MetaDetailActivity; args reach the page as its saved state. */
    public static void toMetaDeatil(Activity activity, NdPersonalData.Entry entry, Bundle args) {
        if (activity != null && entry != null) {
            activity.startActivity(metaIntent(activity, entry, args));
        }
    }

    /** As toMetaDeatil, for a result with requestCode. */
    public static void toMetaDeatil(Activity activity, NdPersonalData.Entry entry, Bundle args, int requestCode) {
        if (activity != null && entry != null) {
            activity.startActivityForResult(metaIntent(activity, entry, args), requestCode);
        }
    }

    private static Intent metaIntent(Activity activity, NdPersonalData.Entry entry, Bundle args) {
        Intent intent = new Intent(activity, MetaDetailActivity.class);
        intent.putExtra(MetaDetailActivity.KEY_ENTRY, entry);
        if (args != null) {
            intent.putExtra(MetaDetailActivity.KEY_ARGS, args);
        }
        return intent;
    }

    /**
     * The cache file of one request: the request code and its parameters (in key order) for the
     * signed-in user.
     */
    public static String getNdDataPath(int code, ContentValues values) {
        StringBuilder key = new StringBuilder().append(code).append('|').append(SessionManager.getUserName());
        if (values != null) {
            TreeMap<String, Object> sorted = new TreeMap<String, Object>();
            for (Map.Entry<String, Object> e : values.valueSet()) {
                sorted.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, Object> e : sorted.entrySet()) {
                key.append('|').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return BookFileUtils.resolvePath(DATA_DIR + code + "_" + new SignatureGenerator().digest(key.toString()) + ".xml");
    }

    /** Drops the cache files of request code (of every parameter set), so its pages are fetched again. */
    static void dropNdData(int code) {
        File[] files = new File(BookFileUtils.resolvePath(DATA_DIR)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(code + "_")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Whether a message can be sent: 0 when it can, 1 without a network (the user is told), 2 when
     * nobody is signed in.
     */
    public static int checkCondition() {
        if (!DownloadManager.isNetworkAvailable()) {
            ToastUtil.show(R.string.network_error);
            return 1;
        }
        if (!SessionManager.hasUser()) {
            return 2;
        }
        return 0;
    }

    /** Shows text with its links (web addresses and ndaction links) opening on a tap. */
    public static void urlSpan(final Activity activity, TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = LINK.matcher(text);
        boolean found = false;
        while (matcher.find()) {
            final String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppUtils.openUrl(activity, url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        textView.setText(spannable);
        if (found) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** The picture of url already fetched, or null. */
    public static Drawable getDrawable(String url) {
        return getDrawable(null, url);
    }

    /** The picture of url fetched for the kind type (null for plain pictures), or null. */
    public static synchronized Drawable getDrawable(String type, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Drawable drawable = drawables.get(key(type, url));
        if (drawable == null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile(type, url).getAbsolutePath());
            if (bitmap != null) {
                drawable = new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
                if (resourceUsed) {
                    drawables.put(key(type, url), drawable);
                }
            }
        }
        return drawable;
    }

    /** Fetches the picture of a list row's holder and shows it in the row when it arrives. */
    public static void addPullDrawable(AbsListView listView, ViewHolder holder) {
        if (holder == null || holder.isDrawableShowed || TextUtils.isEmpty(holder.imageUrl)) {
            return;
        }
        final ViewHolder target = holder;
        final String url = holder.imageUrl;
        final int position = holder.position;
        pull(null, url, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = getDrawable(null, url);
                // A recycled row shows another entry by now.
                if (drawable == null || !url.equals(target.imageUrl) || target.position != position) {
                    return;
                }
                show(target, drawable);
                if (target.pullDrawableListener != null) {
                    target.pullDrawableListener.onPulled(position, drawable, url);
                }
            }
        });
    }

    /** Fetches the picture of url for the image view of row position of listView. */
    public static void addPullDrawable(AbsListView listView, int position, ImageView imageView, boolean isDrawableShowed,
            String type, String url, OnPullDrawableListener listener) {
        addPullDrawable(listView, position, imageView, isDrawableShowed, type, url, 0, null, listener);
    }

    /**
     * As above; imageType ViewHolder.TYPE_AVATAR rounds the picture, imageShape (when given) is
     * the size it is scaled to.
     */
    public static void addPullDrawable(AbsListView listView, final int position, final ImageView imageView,
            boolean isDrawableShowed, final String type, final String url, int imageType, ImageInfo imageShape,
            final OnPullDrawableListener listener) {
        if (isDrawableShowed || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        final ViewHolder holder = new ViewHolder(listView, position, imageView, false, url, imageType, imageShape);
        imageView.setTag(R.id.imgv, url);
        pull(type, url, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = getDrawable(type, url);
                if (drawable != null && url.equals(imageView.getTag(R.id.imgv))) {
                    show(holder, drawable);
                }
                if (listener != null) {
                    listener.onPulled(position, drawable, url);
                }
            }
        });
    }

    /** Fetches a picture for index; the listener gets it, or the defaultResId picture (0: none). */
    public static void pullDrawable(final int index, final String type, final String url, final int defaultResId,
            final OnPullDrawableListener listener) {
        pull(type, url, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = getDrawable(type, url);
                if (drawable == null && defaultResId != 0) {
                    drawable = ApplicationInit.appContext.getResources().getDrawable(defaultResId);
                }
                if (listener != null) {
                    listener.onPulled(index, drawable, url);
                }
            }
        });
    }

    public static void pullDrawable(String type, String url, int defaultResId, OnPullDrawableListener listener) {
        pullDrawable(0, type, url, defaultResId, listener);
    }

    /** Fetches the picture of the user's VIP level. */
    public static void getUserVIPLevelDrawable(String type, String url, OnPullDrawableListener listener) {
        pullDrawable(0, type, url, 0, listener);
    }

    /** The user centre is (true) or is no longer (false) in use: fetched pictures stay in memory. */
    public static synchronized void setResourceUsed(boolean used) {
        resourceUsed = used;
    }

    /** Lets go of the pictures kept in memory. */
    public static synchronized void releaseResource() {
        resourceUsed = false;
        drawables.clear();
    }

    /** Drops the pictures not fetched yet. */
    public static synchronized void finish() {
        waiting.clear();
        pulling.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private static void show(ViewHolder holder, Drawable drawable) {
        if (holder.imageView == null) {
            return;
        }
        Drawable shown = drawable;
        if (drawable instanceof BitmapDrawable && (holder.imageShape != null || holder.imageType == ViewHolder.TYPE_AVATAR)) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int width = holder.imageShape != null ? holder.imageShape.width : bitmap.getWidth();
            int height = holder.imageShape != null ? holder.imageShape.height : bitmap.getHeight();
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (holder.imageType == ViewHolder.TYPE_AVATAR) {
                    bitmap = DrawableUtil.toRoundCorner(bitmap, width, height);
                }
                shown = new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
            }
        }
        holder.imageView.setImageDrawable(shown);
        holder.isDrawableShowed = true;
    }

    private static String key(String type, String url) {
        return (type == null ? "" : type) + "|" + url;
    }

    private static File imageFile(String type, String url) {
        return new File(BookFileUtils.resolvePath(IMAGE_DIR + new SignatureGenerator().digest(key(type, url))));
    }

    /**
     * Fetches url into its file unless it is there, then runs done on the main thread; requests
     * for a picture being fetched wait for that fetch.
     */
    private static void pull(final String type, final String url, Runnable done) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String key = key(type, url);
        synchronized (PersonalHelper.class) {
            ArrayList<Runnable> list = waiting.get(key);
            if (list == null) {
                list = new ArrayList<Runnable>();
                waiting.put(key, list);
            }
            list.add(done);
            if (!pulling.add(key)) {
                return;
            }
            if (executor == null) {
                executor = Executors.newFixedThreadPool(2);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    File file = imageFile(type, url);
                    if (!file.isFile()) {
                        fetch(url, file);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Runnable> callbacks;
                            synchronized (PersonalHelper.class) {
                                pulling.remove(key);
                                callbacks = waiting.remove(key);
                            }
                            if (callbacks != null) {
                                for (Runnable callback : callbacks) {
                                    callback.run();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private static void fetch(String url, File file) {
        InputStream in = DownloadManager.getInstance(DownloadType.get).getInputStream(url);
        if (in == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            byte[] data = NdDataHelper.readBytes(in);
            if (BitmapFactory.decodeByteArray(data, 0, data.length) == null) {
                return;
            }
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the file stays as far as it got
                }
            }
        }
    }
}
