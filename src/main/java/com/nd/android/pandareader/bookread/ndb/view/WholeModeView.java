package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.IOException;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;

import java.util.List;

/**
 * The whole-page mode: the page picture at the full width of the page area, scrolled up and down.
 * A tapped link goes to the layer listener (as its PageAction); another tap goes to the page
 * listener. While an overlay (a panel over this view) is set, the view leaves touches alone.
 */
public class WholeModeView extends BaseLayerView {
    private final ScrollView scrollView;
    private final ImageView imageView;
    private PageListener layerListener;
    private PageLoader page;
    private View overlay;

    public WholeModeView(Context context) {
        super(context);
        scrollView = new ScrollView(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        scrollView.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayerListener(PageListener listener) {
        layerListener = listener;
    }

    /**
     * Shows page; hasNextPage tells whether a page follows it. A page whose picture is missing
     * from the book is reported as an IOException.
     */
    public void load(PageLoader page, boolean hasNextPage) throws IOException {
        if (page != null && page.getDrawable() == null) {
            throw new IOException("page without a picture");
        }
        load((PageContent) page, false, hasNextPage);
    }

    @Override
    protected void showContent(PageContent content) {
        page = content instanceof PageLoader ? (PageLoader) content : null;
        imageView.setImageDrawable(page == null ? null : page.getDrawable());
        scrollView.scrollTo(0, 0);
    }

    /** Scrolls down by a screen, back to the top after the end. */
    public void scroll() {
        int max = Math.max(0, imageView.getHeight() - scrollView.getHeight());
        int y = scrollView.getScrollY();
        scrollView.smoothScrollTo(0, y >= max ? 0 : Math.min(max, y + scrollView.getHeight()));
    }

    /** A panel shown over this view (null: none). */
    public void setOverlay(View overlay) {
        this.overlay = overlay;
    }

    @Override
    protected void onTap(float x, float y) {
        PageAction link = linkAt(x, y + scrollView.getScrollY());
        if (link != null && layerListener != null) {
            layerListener.onSuccess(link);
        } else {
            super.onTap(x, y);
        }
    }

    /** The link at x, y of the picture as drawn (the picture fills the width). */
    private PageAction linkAt(float x, float y) {
        Drawable drawable = imageView.getDrawable();
        if (page == null || drawable == null) {
            return null;
        }
        int pageWidth = page.width > 0 ? page.width : drawable.getIntrinsicWidth();
        if (pageWidth <= 0 || imageView.getWidth() <= 0) {
            return null;
        }
        float scale = imageView.getWidth() / (float) pageWidth;
        List<PageAction> actions = page.getActions();
        for (PageAction action : actions) {
            Rect area = new Rect((int) (action.getX() * scale), (int) (action.getY() * scale),
                    (int) ((action.getX() + action.getWidth()) * scale), (int) ((action.getY() + action.getHeight()) * scale));
            if (area.contains((int) x, (int) y)) {
                return action;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View getContentView() {
        return scrollView;
    }
}
