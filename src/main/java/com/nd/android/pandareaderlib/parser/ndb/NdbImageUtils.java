package com.nd.android.pandareaderlib.parser.ndb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Image helpers of the page readers.
 */
public final class NdbImageUtils {
    private NdbImageUtils() {
    }

    /**
     * Reads only the image's size; outWidth and outHeight are -1 when the stream holds no image
     * that can be read. The options come back ready for a decode but for inJustDecodeBounds.
     */
    public static BitmapFactory.Options decodeBounds(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.outWidth = -1;
        options.outHeight = -1;
        BitmapFactory.decodeStream(in, null, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            options.outWidth = -1;
            options.outHeight = -1;
        }
        return options;
    }

    /**
     * The image drawn through the matrix (a rotation), as a new drawable. Without a matrix, or
     * with an identity one, the image itself is returned.
     */
    public static Drawable transform(Drawable image, Matrix matrix) {
        if (image == null || matrix == null || matrix.isIdentity()) {
            return image;
        }
        Bitmap source = toBitmap(image);
        if (source == null) {
            return image;
        }
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return new BitmapDrawable(result);
    }

    /**
     * A new drawable over the same picture, so that a view given it lays out and draws again.
     */
    public static Drawable refresh(Drawable image) {
        if (image == null) {
            return null;
        }
        if (image instanceof BitmapDrawable) {
            return new BitmapDrawable(((BitmapDrawable) image).getBitmap());
        }
        Drawable.ConstantState state = image.getConstantState();
        return state == null ? image : state.newDrawable();
    }

    private static Bitmap toBitmap(Drawable image) {
        if (image instanceof BitmapDrawable) {
            return ((BitmapDrawable) image).getBitmap();
        }
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        image.setBounds(0, 0, width, height);
        image.draw(canvas);
        return bitmap;
    }
}
