package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The vertical scroller of a shelf page. Above the grid lies a header of headerHeight pixels with
 * the search bar at its foot; a page starts scrolled past it. Scrolling can be switched off (edit
 * mode, an empty shelf).
 */
public class BookShelfScrollView extends ScrollView {
	private ScrollListener scrollListener;
	private int headerHeight;
	private boolean scrollEnabled = true;
	private boolean editMode;
	private boolean headerPlaced;
	private int snapTarget = -1;

	public BookShelfScrollView(Context context) {
		super(context);
	}

	public BookShelfScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void setScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	public final void setHeaderHeight(int height) {
		this.headerHeight = height;
	}

	public final int getHeaderHeight() {
		return headerHeight;
	}

	public final void enableScroll() {
		scrollEnabled = true;
	}

	public final void disableScroll() {
		scrollEnabled = false;
	}

	public final boolean isScrollEnabled() {
		return scrollEnabled;
	}

	public final void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public final boolean isEditMode() {
		return editMode;
	}

	/** Scrolls smoothly to y; isSnapping is true until it gets there. */
	final void snapTo(int y) {
		int range = getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight()
				- (getHeight() - getPaddingTop() - getPaddingBottom())) : 0;
		y = Math.max(0, Math.min(y, range));
		snapTarget = y == getScrollY() ? -1 : y;
		smoothScrollTo(0, y);
	}

	final boolean isSnapping() {
		return snapTarget >= 0 && getScrollY() != snapTarget;
	}

	/** The content is at least the header plus one screen high, so the header can scroll away. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerHeight > 0 && getChildCount() > 0) {
			android.view.View child = getChildAt(0);
			int min = getMeasuredHeight() + headerHeight;
			if (child.getMeasuredHeight() < min) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The page opens with the search header scrolled out of sight.
		if (!headerPlaced && headerHeight > 0) {
			headerPlaced = true;
			scrollTo(0, headerHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (snapTarget == t) {
			snapTarget = -1;
		}
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollEnabled && !editMode && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnabled || editMode) {
			return false;
		}
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			snapTarget = -1;
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollListener != null) {
			scrollListener.onRelease(this, getScrollY());
		}
		return handled;
	}
}
