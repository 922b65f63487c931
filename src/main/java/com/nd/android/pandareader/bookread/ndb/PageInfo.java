package com.nd.android.pandareader.bookread.ndb;

/**
 * What a comic page view shows: the page index, the image's unrotated size and the fit that
 * fitImage last computed for it. Kept as the view's tag under key -1000.
 */
final class PageInfo {
    int index;
    int width;
    int height;
    float scale;
    int zoomLevel;
    boolean leftEdge;
    boolean rightEdge;
}
