package com.nd.android.pandareader.bookshelf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Book covers: a cover cached under FirstRunChecker.getCoverPath is used when there is one, else
 * the default cover with the book's title written on it. Decoded covers are kept softly.
 */
public final class BookCoverCache {
    private static BookCoverCache instance;

    private final HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();

    private BookCoverCache() {
    }

    public static synchronized BookCoverCache getInstance() {
        if (instance == null) {
            instance = new BookCoverCache();
        }
        return instance;
    }

    /** True when a cover of the book at path is cached on disk. */
    public boolean hasCover(String path) {
        return !TextUtils.isEmpty(path) && new File(FirstRunChecker.getCoverPath(path)).exists();
    }

    /** The key a cover cached for file is kept under; exact false gives the letter-case-free key. */
    public String getCoverKey(File file, boolean exact) {
        String path = file.getAbsolutePath();
        return exact ? FirstRunChecker.toCacheKey(path) : FirstRunChecker.toAlternateCacheKey(path);
    }

    public Drawable getDefaultCover(String path) {
        return resources().getDrawable(R.drawable.default_cover);
    }

    /** Decodes the image file at path, null when it is no image. */
    public synchronized Bitmap loadBitmap(String path) {
        SoftReference<Bitmap> reference = bitmaps.get(path);
        Bitmap bitmap = reference == null ? null : reference.get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                bitmaps.put(path, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    /** The cover of the book at path in the default cover's size. */
    public Bitmap getCover(String path) {
        Drawable cover = getDefaultCover(path);
        return getCover(path, path == null ? null : FirstRunChecker.getTitle(path), cover.getIntrinsicWidth(),
                cover.getIntrinsicHeight());
    }

    /**
     * The cover of the book at path, scaled to width x height: its cached cover, or the default
     * cover with name on it when none is cached (or path is empty).
     */
    public Bitmap getCover(String path, String name, int width, int height) {
        Bitmap cached = hasCover(path) ? loadBitmap(FirstRunChecker.getCoverPath(path)) : null;
        if (cached != null) {
            return Bitmap.createScaledBitmap(cached, width, height, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable cover = getDefaultCover(path);
        cover.setBounds(0, 0, width, height);
        cover.draw(canvas);
        if (!TextUtils.isEmpty(name)) {
            drawTitle(canvas, name, width, height);
        }
        return bitmap;
    }

    /** Writes the title centred on the cover, broken into lines that fit its width. */
    private static void drawTitle(Canvas canvas, String name, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(Math.max(8, width / 8f));
        paint.setTextAlign(Paint.Align.CENTER);
        int margin = width / 10;
        float lineHeight = paint.getFontSpacing();
        int maxLines = Math.max(1, (int) ((height - 2 * margin) / lineHeight));
        float y = height / 3f;
        int start = 0;
        for (int line = 0; line < maxLines && start < name.length(); line++) {
            int count = paint.breakText(name, start, name.length(), true, width - 2 * margin, null);
            if (count <= 0) {
                break;
            }
            canvas.drawText(name, start, start + count, width / 2f, y, paint);
            start += count;
            y += lineHeight;
        }
    }

    private static Resources resources() {
        return ApplicationInit.appContext.getResources();
    }
}
