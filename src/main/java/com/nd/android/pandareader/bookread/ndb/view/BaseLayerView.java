package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;

/**
 * A layer of the magazine reader: one piece of a page (a picture, a text, a composed part) or a
 * whole page, shown over the page area. The page listener hears Integer codes: PAGE_TAPPED when
 * the user taps the layer (the reader shows or hides its menu), LINK_BASE + n when link n of the
 * page shown is tapped. The layer can be zoomed in steps.
 */
public abstract class BaseLayerView extends FrameLayout {
    /** Told to the page listener when the layer is tapped. */
    public static final int PAGE_TAPPED = 100;

    /** LINK_BASE + the link's index is told to the page listener when a link is tapped. */
    public static final int LINK_BASE = 10000;

    private static final float ZOOM_STEP = 1.25f;
    private static final float ZOOM_MAX = 4.0f;

    protected PageListener pageListener;
    protected PageContent content;
    protected boolean hasNextObject;
    protected boolean hasNextPage;
    /** Whether the layer was opened from the page (not on top of another layer). */
    protected boolean firstLayer;
    private float zoom = 1.0f;
    private final GestureDetector gestures;

    public BaseLayerView(Context context) {
        this(context, null);
    }

    public BaseLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    /** Shows content; the flags tell whether the page has a next object and the book a next page. */
    public void load(PageContent content, boolean hasNextObject, boolean hasNextPage) {
        this.content = content;
        this.hasNextObject = hasNextObject;
        this.hasNextPage = hasNextPage;
        zoom = 1.0f;
        applyZoom(zoom);
        showContent(content);
    }

    /** Draws content in the layer's own way. */
    protected abstract void showContent(PageContent content);

    /** The view holding the content (the one an opening animation moves). */
    public abstract View getContentView();

    /** The layer is on screen; firstLayer when it opened from the page rather than another layer. */
    public void onLayerShown(boolean firstLayer) {
        this.firstLayer = firstLayer;
    }

    public PageContent getContent() {
        return content;
    }

    public void zoomIn() {
        setZoom(Math.min(ZOOM_MAX, zoom * ZOOM_STEP));
    }

    public void zoomOut() {
        setZoom(Math.max(1.0f, zoom / ZOOM_STEP));
    }

    private void setZoom(float value) {
        zoom = value;
        applyZoom(value);
    }

    /** Scales the content view about its centre. */
    protected void applyZoom(float value) {
        View view = getContentView();
        if (view != null) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    }

    /** A tap at x, y: the page listener hears PAGE_TAPPED unless the layer used the tap. */
    protected void onTap(float x, float y) {
        report(Integer.valueOf(PAGE_TAPPED));
    }

    protected final void report(Object value) {
        if (pageListener != null) {
            pageListener.onSuccess(value);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestures.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
