package com.nd.android.pandareader.bookread.ndb;

import android.graphics.Rect;

/**
 * Screen and layout measures shared by the magazine and comic readers and their views: the
 * screen size, where the page layout sits on screen (left/top/bottom gap in layoutLocation), its
 * size and bounds, and the area that takes page touches.
 */
public final class NdbCache {
    public static int screenWidth;
    public static int screenHeight;
    public static int[] layoutLocation;
    public static int layoutWidth;
    public static int layoutHeight;
    public static Rect layoutBounds;
    public static Rect touchBounds;

    private NdbCache() {
    }

    /** Forgets every measure, for the next reader to take its own. */
    public static void clear() {
        screenWidth = 0;
        screenHeight = 0;
        layoutLocation = null;
        layoutWidth = 0;
        layoutHeight = 0;
        layoutBounds = null;
        touchBounds = null;
    }
}
