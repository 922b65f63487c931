package com.nd.android.pandareader.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A page turn drawn from snapshots of the pages, frame by frame, for a progress from 0 to 1. The
 * pages lie at the given top; their width and height are the screen's. This base effect slides
 * the current page off to the left uncovering the next page (direction 2000), or slides the
 * previous page in from the left over the current one (2001). Mode 1004 starts a turn at the
 * right edge, 1005 at the left edge.
 */
public class PageEffect {
    public static final int DIRECTION_NEXT = 2000;
    public static final int DIRECTION_PREVIOUS = 2001;
    public static final int MODE_RIGHT_EDGE = 1004;
    public static final int MODE_LEFT_EDGE = 1005;

    protected Bitmap currentPage;
    protected Bitmap nextPage;
    protected Bitmap previousPage;
    protected int top;
    protected int bottom;
    protected int width;
    protected int height;
    protected int mode = MODE_RIGHT_EDGE;
    protected int direction = DIRECTION_NEXT;
    protected boolean gloss;
    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public void setCurrentPage(Bitmap page) {
        currentPage = page;
    }

    public void setNextPage(Bitmap page) {
        nextPage = page;
    }

    public void setPreviousPage(Bitmap page) {
        previousPage = page;
    }

    /** Checks that the pages the turn needs are there; throws IllegalStateException if not. */
    public void prepare(Context context) {
        if (currentPage == null || getTargetPage() == null) {
            throw new IllegalStateException("page snapshots missing");
        }
    }

    public void setTop(int top) {
        this.top = top;
    }

    /** The height left below the pages. */
    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    void setGloss(boolean gloss) {
        this.gloss = gloss;
    }

    /** The page the turn ends on. */
    protected final Bitmap getTargetPage() {
        return direction == DIRECTION_PREVIOUS ? previousPage : nextPage;
    }

    /** Keeps drawing inside the pages' area: below top, above the bottom gap. */
    final void clipToPages(Canvas canvas) {
        if (height > 0) {
            canvas.clipRect(0, top, width, height - bottom);
        }
    }

    /** Draws the frame at progress (0 the turn starts, 1 it is done). */
    public void draw(Canvas canvas, float progress) {
        int shift = (int) (width * progress);
        if (direction == DIRECTION_PREVIOUS) {
            canvas.drawBitmap(currentPage, 0, top, paint);
            canvas.drawBitmap(previousPage, shift - width, top, paint);
        } else {
            canvas.drawBitmap(nextPage, 0, top, paint);
            canvas.drawBitmap(currentPage, -shift, top, paint);
        }
    }
}
