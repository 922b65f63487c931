package com.nd.android.pandareader.bookread.ndb.effect.geometry;

/**
 * A touch position in view coordinates.
 */
public final class TouchPoint {
    public final float x;
    public final float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
