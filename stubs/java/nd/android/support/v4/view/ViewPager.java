/*
 * Stand-in for the renamed support-library ViewPager (nd.android.support.v4.view) that the
 * program was built against; no registry serves that renamed copy. A plain working pager: pages
 * come from a PagerAdapter, lie side by side, and a horizontal drag or fling moves to the
 * neighbouring page. It has the members the project calls under their plain and their
 * obfuscated names: a() = getAdapter, a(adapter) = setAdapter, a(aj) = setOnPageChangeListener,
 * a(int) and a(int, boolean) = setCurrentItem, b() = getCurrentItem, b(int) =
 * setOffscreenPageLimit.
 */
package nd.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapter adapter;
    private aj listener;
    private int currentItem;
    private int offscreenLimit = 1;
    private final Map<Integer, Object> items = new HashMap<Integer, Object>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;
    private int scrollState = SCROLL_STATE_IDLE;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        for (Map.Entry<Integer, Object> entry : items.entrySet()) {
            this.adapter.a(this, entry.getKey(), entry.getValue());
        }
        items.clear();
        removeAllViews();
        this.adapter = adapter;
        currentItem = 0;
        scrollTo(0, 0);
        populate();
    }

    public void a(PagerAdapter adapter) {
        setAdapter(adapter);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public PagerAdapter a() {
        return getAdapter();
    }

    public void setOnPageChangeListener(aj listener) {
        this.listener = listener;
    }

    public void a(aj listener) {
        setOnPageChangeListener(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int b() {
        return getCurrentItem();
    }

    /** How many pages on each side of the current one are kept. */
    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void b(int limit) {
        setOffscreenPageLimit(limit);
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void a(int item) {
        setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.c() <= 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, adapter.c() - 1));
        boolean changed = target != currentItem;
        currentItem = target;
        populate();
        int x = target * getWidth();
        if (smoothScroll && getWidth() > 0) {
            // The settle always takes a fixed 300 ms here, whereas the support pager scales the
            // duration with the distance and the fling speed.
            scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 300);
            setScrollState(SCROLL_STATE_SETTLING);
            invalidate();
        } else {
            scroller.abortAnimation();
            scrollTo(x, 0);
        }
        if (changed && listener != null) {
            listener.a(target);
        }
    }

    public void a(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    /** Creates the pages within the limit around the current one and removes the others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.c();
        int first = Math.max(0, currentItem - offscreenLimit);
        int last = Math.min(count - 1, currentItem + offscreenLimit);
        // Pages are added or removed only by position here, and the adapter is never asked again
        // where pages belong after its data changes, unlike the support pager, which does this
        // through getItemPosition on notifyDataSetChanged.
        for (Iterator<Map.Entry<Integer, Object>> it = items.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, Object> entry = it.next();
            if (entry.getKey() < first || entry.getKey() > last) {
                adapter.a(this, entry.getKey(), entry.getValue());
                it.remove();
            }
        }
        for (int i = first; i <= last; i++) {
            if (!items.containsKey(i)) {
                Object key = adapter.instantiateItem(this, i);
                if (key != null) {
                    items.put(i, key);
                }
            }
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (Map.Entry<Integer, Object> entry : items.entrySet()) {
            if (adapter.isViewFromObject(child, entry.getValue())) {
                return entry.getKey();
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = adapter == null ? -1 : positionOf(child);
            if (position < 0) {
                continue;
            }
            int left = position * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (changed && scroller.isFinished()) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && getWidth() > 0) {
            listener.a(l / getWidth(), (l % getWidth()) / (float) getWidth());
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.b(state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            // Any horizontal move past the slop starts a drag here, even a mostly vertical one.
            // The support pager also requires the horizontal distance to outweigh the vertical
            // one, and it lets scrollable children keep the gesture.
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                dragging = true;
                lastX = ev.getX();
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.c() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            scroller.abortAnimation();
            downX = lastX = ev.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                setScrollState(SCROLL_STATE_DRAGGING);
                int max = (adapter.c() - 1) * getWidth();
                // Drags stop hard at the first and last page, where the support pager draws edge
                // glows.
                int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
                scrollTo(x, 0);
            }
            lastX = ev.getX();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            int target = currentItem;
            if (dragging && getWidth() > 0) {
                // Speed alone decides a fling here. The support pager also needs a minimum drag
                // distance and otherwise picks the page from the scroll offset.
                if (Math.abs(velocity) > minFlingVelocity) {
                    target = velocity < 0 ? currentItem + 1 : currentItem - 1;
                } else {
                    target = (getScrollX() + getWidth() / 2) / getWidth();
                }
            }
            dragging = false;
            setCurrentItem(target, true);
            return true;
        default:
            return true;
        }
    }
}
