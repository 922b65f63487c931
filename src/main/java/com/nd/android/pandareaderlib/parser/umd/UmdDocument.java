package com.nd.android.pandareaderlib.parser.umd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;

/**
 * A comic UMD book: its pages are the content blocks, one image each, and its chapter offsets are
 * page indexes.
 */
public final class UmdDocument {
    private final UmdParser parser;

    private UmdDocument(UmdParser parser) {
        this.parser = parser;
    }

    /**
     * Returns null when the file cannot be read or is not a comic book.
     */
    public static UmdDocument open(String path) {
        UmdParser parser = new UmdParser();
        try {
            parser.parse(path);
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
        if (parser.getType() != UmdParser.TYPE_COMIC) {
            return null;
        }
        return new UmdDocument(parser);
    }

    public final String getTitle() {
        return parser.getTitle();
    }

    public final UmdChapterList getChapters() {
        return parser.getChapters();
    }

    public final int[] getChapterOffsets() {
        UmdChapterList chapters = parser.getChapters();
        int[] offsets = new int[chapters.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = chapters.get(i).getOffset();
        }
        return offsets;
    }

    public final int getPageCount() {
        return parser.getBlockCount();
    }

    /** Returns null for an index outside the book or an image that does not decode. */
    public final Drawable getPageImage(int index) {
        if (index < 0 || index >= parser.getBlockCount()) {
            return null;
        }
        try {
            byte[] data = parser.readBlock(index);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return bitmap == null ? null : new BitmapDrawable(bitmap);
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }
}
