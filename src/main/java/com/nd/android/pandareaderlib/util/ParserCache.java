package com.nd.android.pandareaderlib.util;

import android.app.Activity;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.text.textpanel.PageCache;
import com.nd.android.pandareader.bookread.text.textpanel.TextLayoutCache;

/**
 * What the text reader keeps of a parsed book between screens: page positions and line layouts.
 * It goes when the reader screen is destroyed for good (not when it is only recreated, e.g. for a
 * new orientation).
 */
public final class ParserCache {

    private ParserCache() {
    }

    /** Drops the parsed-book caches owned by the screen: only the text reader owns any. */
    public static void release(Activity activity) {
        if (activity instanceof TextViewerActivity) {
            PageCache.clear();
            TextLayoutCache.clear();
        }
    }
}
