package com.nd.android.pandareader.bookread.ndb.helper;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the current one-finger gesture, fed with every touch event through onTouch. A gesture
 * starts at ACTION_DOWN and stays readable until the next one or until reset. A fling is a move
 * of more than FLING_DISTANCE pixels, mostly along one axis; a click is a gesture that ended
 * without moving more than CLICK_SLOP pixels. The direction names the side the reader moves
 * toward: a finger drawn to the right goes toward the left (View.FOCUS_LEFT).
 */
public final class TouchHelper {
    static final int FLING_DISTANCE = 60;
    static final int CLICK_SLOP = 20;

    private static boolean tracking;
    private static boolean released;
    private static float startX;
    private static float startY;
    private static float lastX;
    private static float lastY;
    private static float maxMove;

    private TouchHelper() {
    }

    public static synchronized void onTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            tracking = true;
            released = false;
            startX = lastX = event.getX();
            startY = lastY = event.getY();
            maxMove = 0;
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            if (tracking) {
                lastX = event.getX();
                lastY = event.getY();
                maxMove = Math.max(maxMove, Math.max(Math.abs(lastX - startX), Math.abs(lastY - startY)));
                released = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // a second finger makes this a pinch: neither a fling nor a click
            tracking = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            reset();
            break;
        default:
            break;
        }
    }

    /** Forgets the gesture, so it triggers nothing more until the next touch-down. */
    public static synchronized void reset() {
        tracking = false;
        released = false;
    }

    public static synchronized boolean isFling() {
        if (!tracking) {
            return false;
        }
        float dx = Math.abs(lastX - startX);
        float dy = Math.abs(lastY - startY);
        return Math.max(dx, dy) > FLING_DISTANCE && (dx > 2 * dy || dy > 2 * dx);
    }

    /** direction is View.FOCUS_LEFT, FOCUS_RIGHT, FOCUS_UP or FOCUS_DOWN. */
    public static synchronized boolean isDirection(int direction) {
        if (!isFling()) {
            return false;
        }
        float dx = lastX - startX;
        float dy = lastY - startY;
        boolean horizontal = Math.abs(dx) > Math.abs(dy);
        switch (direction) {
        case View.FOCUS_LEFT:
            return horizontal && dx > 0;
        case View.FOCUS_RIGHT:
            return horizontal && dx < 0;
        case View.FOCUS_UP:
            return !horizontal && dy > 0;
        case View.FOCUS_DOWN:
            return !horizontal && dy < 0;
        default:
            return false;
        }
    }

    public static synchronized boolean isClick() {
        return tracking && released && maxMove <= CLICK_SLOP;
    }

    /** The distance between the first two fingers. */
    public static float getSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
