package com.nd.android.pandareader.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.setting.ReadingSettings;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.util.HashMap;
import java.util.Map;

/** Bitmap and drawable helpers: sizes of drawable resources, conversions, avatars, selectors. */
public final class DrawableUtil {

    /** Sizes of drawable resources looked up so far. */
    private static final Map<Integer, ImageInfo> sizes = new HashMap<Integer, ImageInfo>();

    private DrawableUtil() {
    }

    /** The size of a drawable resource in pixels, at the screen's density. */
    public static synchronized ImageInfo getImageInfo(int resId) {
        ImageInfo info = sizes.get(resId);
        if (info == null) {
            Context context = ApplicationInit.appContext;
            Drawable drawable = context.getResources().getDrawable(resId);
            info = new ImageInfo(Math.max(0, drawable.getIntrinsicWidth()), Math.max(0, drawable.getIntrinsicHeight()));
            sizes.put(resId, info);
        }
        return new ImageInfo(info.width, info.height);
    }

    /** Forgets what was looked up for the resource. */
    public static synchronized void release(int resId) {
        sizes.remove(resId);
    }

    /** Whether the bitmap is missing or recycled. */
    public static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /** Whether the drawable is missing or shows a recycled bitmap. */
    public static boolean isInvalid(Drawable drawable) {
        return drawable == null
                || (drawable instanceof BitmapDrawable && isInvalid(((BitmapDrawable) drawable).getBitmap()));
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context context = ApplicationInit.appContext;
        return context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
    }

    /** The drawable drawn into a bitmap of its intrinsic size (1x1 when it has none). */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap copy(Bitmap bitmap) {
        if (isInvalid(bitmap)) {
            return null;
        }
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    /** Frees the bitmap a drawable shows. */
    public static void recycle(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * A state list: pressed and selected states show their drawables, any other state the normal
     * one (or the fallback when there is no normal one).
     */
    public static Drawable createSelector(Drawable normal, Drawable selected, Drawable pressed, Drawable fallback) {
        StateListDrawable selector = new StateListDrawable();
        if (pressed != null) {
            selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
        }
        if (selected != null) {
            selector.addState(new int[] { android.R.attr.state_selected }, selected);
            selector.addState(new int[] { android.R.attr.state_focused }, selected);
        }
        Drawable base = normal != null ? normal : fallback;
        if (base != null) {
            selector.addState(new int[0], base);
        }
        return selector;
    }

    /** The bitmap at the given size with rounded corners, for avatars and covers in lists. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int width, int height) {
        if (isInvalid(bitmap) || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, width, height);
        float radius = Math.min(width, height) / 8F;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        return output;
    }

    /** A scheme's thumbnail: its background with its text colour. */
    public static Drawable fromScheme(ReadingSettings scheme) {
        return fromColors(scheme.getOrientation(), scheme.getNumber(), scheme.getBackgroundImage());
    }

    /**
     * A thumbnail of a reading scheme: the background image (or the background colour) with a few
     * lines of "text" in the text colour.
     */
    public static Drawable fromColors(int textColor, int backgroundColor, String backgroundImage) {
        int width = 60;
        int height = 80;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap image = null;
        if (!TextUtils.isEmpty(backgroundImage)) {
            image = BitmapFactory.decodeFile(BookFileUtils.resolvePath(backgroundImage));
        }
        if (image != null) {
            canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(0, 0, width, height), null);
            image.recycle();
        } else {
            canvas.drawColor(backgroundColor);
        }
        Paint paint = new Paint();
        paint.setColor(textColor);
        for (int y = 12; y < height - 8; y += 10) {
            canvas.drawRect(8, y, width - 8, y + 3, paint);
        }
        return toDrawable(bitmap);
    }
}
