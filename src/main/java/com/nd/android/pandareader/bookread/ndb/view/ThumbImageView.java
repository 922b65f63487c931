package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nd.android.pandareader.bookread.ndb.effect.geometry.TouchPoint;
import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;

import java.util.List;

/**
 * A page of the magazine as a picture fitted into the page area, with its links: hitTest tells
 * whether a tap falls on one (and reports it to the page listener as LINK_BASE + its index). With
 * animation on, the link tapped and the object the reader returns from are marked on the page for
 * a moment; with shadow on, the page has a shadow along its right and bottom edges.
 */
public class ThumbImageView extends BaseLayerView {
    private static final long MARK_TIME = 400L;

    private final ImageView imageView;
    private final Paint markPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private PageLoader page;
    private boolean animation;
    private boolean shadow;
    private Rect marked;

    public ThumbImageView(Context context) {
        this(context, null);
    }

    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        markPaint.setColor(Color.argb(80, 0, 120, 255));
        shadowPaint.setColor(Color.argb(90, 0, 0, 0));
        setWillNotDraw(false);
    }

    /** The options the reader starts with: animation and shadow on or off. */
    public void initOptions(boolean animation, boolean shadow) {
        setOptions(animation, shadow);
    }

    public void setOptions(boolean animation, boolean shadow) {
        this.animation = animation;
        this.shadow = shadow;
        invalidate();
    }

    /** Shows page (null: nothing). */
    public void load(PageLoader page) {
        this.page = page;
        this.content = page;
        marked = null;
        imageView.setImageDrawable(page == null ? null : page.getDrawable());
        invalidate();
    }

    @Override
    protected void showContent(PageContent content) {
        load(content instanceof PageLoader ? (PageLoader) content : null);
    }

    public PageLoader getPage() {
        return page;
    }

    /** Takes the page another thumbnail shows (as the pages move along when turning). */
    public void takeContentFrom(ThumbImageView other) {
        load(other.page);
    }

    public void clearContent() {
        load(null);
    }

    /** Back on the page from object objectIndex (-1: none): that object is marked for a moment. */
    public void restoreState(int objectIndex) {
        if (page == null || objectIndex < 0 || objectIndex >= page.getObjects().size()) {
            return;
        }
        PageContent object = page.getObjects().get(objectIndex);
        mark(toView(object.left, object.top, object.width, object.height));
    }

    /**
     * The link under point (in this view's coordinates): 0 when there is none, 1 when a link was
     * hit and reported.
     */
    public int hitTest(TouchPoint point) {
        if (page == null) {
            return 0;
        }
        List<PageAction> actions = page.getActions();
        for (int i = 0; i < actions.size(); i++) {
            PageAction action = actions.get(i);
            Rect area = toView(action.getX(), action.getY(), action.getWidth(), action.getHeight());
            if (area != null && area.contains((int) point.x, (int) point.y)) {
                mark(area);
                report(Integer.valueOf(LINK_BASE + i));
                return 1;
            }
        }
        return 0;
    }

    /** The page rectangle (page coordinates) as it is drawn in this view. */
    private Rect toView(int x, int y, int width, int height) {
        Drawable drawable = imageView.getDrawable();
        int pageWidth = page.width > 0 ? page.width : drawable == null ? 0 : drawable.getIntrinsicWidth();
        int pageHeight = page.height > 0 ? page.height : drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (pageWidth <= 0 || pageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        float scale = Math.min(getWidth() / (float) pageWidth, getHeight() / (float) pageHeight);
        float left = (getWidth() - pageWidth * scale) / 2;
        float top = (getHeight() - pageHeight * scale) / 2;
        return new Rect((int) (left + x * scale), (int) (top + y * scale), (int) (left + (x + width) * scale),
                (int) (top + (y + height) * scale));
    }

    private void mark(Rect area) {
        if (!animation || area == null) {
            return;
        }
        marked = area;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                marked = null;
                invalidate();
            }
        }, MARK_TIME);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow && animation) {
            int size = Math.max(2, getWidth() / 60);
            canvas.drawRect(getWidth() - size, size, getWidth(), getHeight(), shadowPaint);
            canvas.drawRect(size, getHeight() - size, getWidth() - size, getHeight(), shadowPaint);
        }
        if (marked != null) {
            canvas.drawRect(marked, markPaint);
        }
    }

    @Override
    public View getContentView() {
        return imageView;
    }

    /**
     * Touches on the page are the reader's: it hit-tests the links (hitTest) and turns pages by
     * swipes and taps on the sides, so the page takes none of them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
