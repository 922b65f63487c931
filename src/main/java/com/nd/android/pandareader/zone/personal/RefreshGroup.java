package com.nd.android.pandareader.zone.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The pull-to-refresh frame of the user-centre pages. Its content (a list or a scroll view) is its
 * child; pulling the content down from its top past a threshold starts a header refresh, which
 * tells the listener (onRefresh) and shows the header until doHeaderViewRefreshComplete. While the
 * user pulls, the listener hears the frame's scroll position (onScrollChanged). An error view
 * (image and message) can cover the content; the pages show it for errors and empty lists.
 */
public class RefreshGroup extends FrameLayout {

    /** Hears the header refresh and the pull's scroll position (0 or negative while pulling). */
    public interface OnRefreshListener {
        void onRefresh();

        void onScrollChanged(int top);
    }

    /** The header refresh can be pulled when the mode has this bit; mode 0 turns pulling off. */
    private static final int MODE_HEADER = 1;

    private int mode;
    private OnRefreshListener listener;
    private boolean refreshing;

    private final LinearLayout headerView;
    private final ImageView headerImage;
    private final TextView headerText;
    private final LinearLayout errorView;
    private final ImageView errorImage;
    private final TextView errorText;

    private final int touchSlop;
    private final int threshold;
    private float downY;
    private boolean dragging;

    public RefreshGroup(Context context) {
        this(context, null);
    }

    public RefreshGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = AppUtils.dipToPx(60.0f);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        int padding = AppUtils.dipToPx(10.0f);
        headerView.setPadding(padding, padding, padding, padding);
        headerImage = new ImageView(context);
        headerImage.setImageResource(R.drawable.tag_scroll_orientation_down_2);
        headerView.addView(headerImage);
        headerText = new TextView(context);
        headerText.setText(R.string.pull_to_refresh_pull);
        headerText.setPadding(padding, 0, 0, 0);
        headerView.addView(headerText);
        headerView.setVisibility(View.GONE);

        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorView.setClickable(true);
        errorImage = new ImageView(context);
        errorView.addView(errorImage);
        errorText = new TextView(context);
        errorText.setGravity(Gravity.CENTER);
        errorView.addView(errorText);
        errorView.setVisibility(View.GONE);
        resetErrorMessage();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachOverlays();
    }

    /** The header and the error view go above the content, once. */
    private void attachOverlays() {
        if (errorView.getParent() == null) {
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (headerView.getParent() == null) {
            addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        if ((mode & MODE_HEADER) == 0) {
            resetPull();
        }
    }

    public void setOnHeaderViewRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setHeaderTextViewColor(int color) {
        headerText.setTextColor(color);
    }

    public void setHeaderImageView(int resId) {
        headerImage.setImageResource(resId);
    }

    /** Starts a header refresh as a pull would, unless one is running. */
    public void doHeaderViewRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        attachOverlays();
        scrollTo(0, 0);
        headerText.setText(R.string.pull_to_refresh_refreshing);
        headerView.setVisibility(View.VISIBLE);
        headerView.bringToFront();
        if (listener != null) {
            listener.onScrollChanged(0);
            listener.onRefresh();
        }
    }

    /** Ends the header refresh: the header goes away. */
    public void doHeaderViewRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
        headerText.setText(R.string.pull_to_refresh_pull);
    }

    public boolean isHeaderViewRefresh() {
        return refreshing;
    }

    public void showErrorView() {
        attachOverlays();
        errorView.setVisibility(View.VISIBLE);
        errorView.bringToFront();
        headerView.bringToFront();
    }

    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    public boolean isErrorViewShow() {
        return errorView.getVisibility() == View.VISIBLE;
    }

    public void setErrorMessage(String message) {
        errorText.setText(message);
    }

    /** The error view's message goes back to the network error. */
    public void resetErrorMessage() {
        errorText.setText(R.string.meta_network_error);
    }

    public void setErrorImage(int resId) {
        errorImage.setImageResource(resId);
    }

    /** The content: the first visible child besides the header and the error view. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != errorView && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private boolean canPull() {
        if ((mode & MODE_HEADER) == 0 || refreshing) {
            return false;
        }
        View content = content();
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                dragging = true;
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return canPull() || isErrorViewShow();
        case MotionEvent.ACTION_MOVE:
            if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                dragging = true;
            }
            if (dragging) {
                // The content follows the finger at half its speed.
                int offset = Math.max(0, (int) ((ev.getY() - downY) / 2));
                attachOverlays();
                headerView.setVisibility(View.VISIBLE);
                headerView.bringToFront();
                headerText.setText(offset >= threshold ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
                scrollTo(0, -offset);
                if (listener != null) {
                    listener.onScrollChanged(getScrollY());
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && -getScrollY() >= threshold;
                resetPull();
                if (release) {
                    doHeaderViewRefresh();
                }
            }
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }

    private void resetPull() {
        dragging = false;
        if (getScrollY() != 0) {
            scrollTo(0, 0);
            if (listener != null) {
                listener.onScrollChanged(0);
            }
        }
        if (!refreshing) {
            headerView.setVisibility(View.GONE);
        }
    }
}
