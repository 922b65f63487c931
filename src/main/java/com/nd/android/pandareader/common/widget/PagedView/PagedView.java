/*
 * Builds every page from the adapter once in setAdapter and stacks them as full-size children,
 * only the current one visible and the rest GONE. Each page change goes through setCurrentPage,
 * which clamps the index and tells the listener every time, including the first page set by
 * setAdapter and a fling at either end that leaves the page unchanged.
 */
package com.nd.android.pandareader.common.widget.PagedView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one page of several at a time; a sideways fling or setCurrentPage moves to another. The
 * pages come from an adapter and are built once.
 */
public class PagedView extends FrameLayout {
	/** The pages of a PagedView. */
	public interface Adapter {
		int getCount();

		View getView(int page, ViewGroup parent);
	}

	private Adapter adapter;
	private View[] pages = new View[0];
	private int current;
	private PageListener listener;
	private final GestureDetector gestures;

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Mostly vertical flings are ignored; negative x velocity (a leftward fling) goes
				// to the next page, positive to the previous.
				if (Math.abs(vx) <= Math.abs(vy)) {
					return false;
				}
				setCurrentPage(vx < 0 ? current + 1 : current - 1);
				return true;
			}
		});
	}

	public final void setPageListener(PageListener listener) {
		this.listener = listener;
	}

	public final void setAdapter(Adapter adapter, int firstPage) {
		this.adapter = adapter;
		removeAllViews();
		pages = new View[adapter.getCount()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = adapter.getView(i, this);
			addView(pages[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		setCurrentPage(firstPage);
	}

	public final Adapter getAdapter() {
		return adapter;
	}

	public final int getCurrentPage() {
		return current;
	}

	/** Shows the page, kept within the pages there are, and tells the listener. */
	public final void setCurrentPage(int page) {
		// With no pages, before setAdapter or from an empty adapter, nothing changes and the
		// listener is not told.
		if (pages.length == 0) {
			return;
		}
		// With 3 pages, -1 becomes 0 and 5 becomes 2.
		current = Math.max(0, Math.min(page, pages.length - 1));
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisibility(i == current ? View.VISIBLE : View.GONE);
		}
		if (listener != null) {
			listener.onPageChanged(current);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Fed here too, the detector sees touches that children handle; the default result leaves
		// the children their events.
		gestures.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gestures.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
