package com.nd.android.pandareaderlib.parser.ndb.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareaderlib.io.DataReader;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;

import java.io.IOException;

/**
 * One record of an NDB book: a page or an object on a page (text, picture). Parsing reads the
 * record's head and notes where its content lies (offset); the content is read when needed
 * (load) and can be dropped again (recycle). Strings are stored as a byte length then UTF-8.
 */
public abstract class PageContent {
    public short left;
    public short top;
    public short width;
    public short height;
    /** Where the content begins in the file. */
    protected int offset;
    /** The reader the content was loaded from. */
    protected DataReader source;
    /** The picture format byte of the book (0 let the decoder find out). */
    protected int format;

    /** Reads the record's head at the reader's position; excludeContentData skips the content. */
    public abstract boolean parse(DataReader file, int version, boolean excludeContentData) throws IOException;

    /** Reads the content from offset. */
    public abstract boolean loadData(DataReader file) throws IOException;

    /** Moves the reader past a whole record without keeping anything. */
    public abstract void skip(DataReader file) throws IOException;

    public final boolean load(DataReader file) throws IOException {
        this.source = file;
        return loadData(file);
    }

    /** Reads the content from the book it was parsed from; same as load. */
    public void prepare(DataReader file) throws IOException {
        load(file);
    }

    /** The record with its content loaded, null when the content cannot be read. */
    public Object getData() {
        DataReader reader = source != null ? source : MobileKeyProvider.getInstance() == null ? null
                : MobileKeyProvider.getInstance().getReader();
        if (reader == null) {
            return null;
        }
        try {
            return load(reader) ? this : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Drops the loaded content; it is read again when needed. */
    public void recycle() {
    }

    /** Drops the content and is done with the record. */
    public void release() {
        recycle();
    }

    /** Forgets the reader. */
    public void clear() {
        this.source = null;
    }

    protected static String readString(DataReader file, int length, int version) throws IOException {
        if (length <= 0) {
            return "";
        }
        byte[] bytes = new byte[length];
        file.read(bytes);
        return new String(bytes, "UTF-8");
    }

    /**
     * Decodes the size bytes at the reader's position as a picture, scaled down (by powers of
     * two) to about requiredWidth x requiredHeight when those are positive.
     */
    protected static Drawable createDrawable(DataReader file, int size, int format, int requiredWidth,
            int requiredHeight) throws IOException {
        byte[] data = new byte[size];
        file.read(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (requiredWidth > 0 && requiredHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, size, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= requiredWidth && options.outHeight / (sample * 2) >= requiredHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, size, options);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }
}
