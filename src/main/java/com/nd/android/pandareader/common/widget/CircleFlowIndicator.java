/*
 * Draws the dots from the listener's page count and current page, centred as a group across the
 * view's width, and maps a tap's x back to a dot with the same spacing. Without a listener nothing
 * is drawn and touches are not taken; with one, every touch is consumed so its ACTION_UP arrives.
 */
package com.nd.android.pandareader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of dots under a paged view, one per page, the current page's dot filled. The pages come
 * from an IndicatorListener, which is also told when a dot is tapped.
 */
public class CircleFlowIndicator extends View {

	/** Where the indicator reads the pages from. */
	public interface IndicatorListener {
		int getPageCount();

		int getCurrentPage();

		/** A dot was tapped. */
		void onPageSelected(int page);
	}

	private IndicatorListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 6 * density;
	}

	public void setIndicatorListener(IndicatorListener listener) {
		this.listener = listener;
		invalidate();
	}

	/**
	 * Row width is count diameters plus count-1 gaps, centred in the view. With density 1 (radius
	 * 3, spacing 6) and 4 dots in 100 px: total 42, first centre 29+3=32.
	 */
	private float firstCenter(int count) {
		float total = count * 2 * radius + (count - 1) * spacing;
		return (getWidth() - total) / 2 + radius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (4 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listener == null) {
			return;
		}
		int count = listener.getPageCount();
		int current = listener.getCurrentPage();
		float x = firstCenter(count);
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(i == current ? 0xFF555555 : 0xFF999999);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + spacing;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null || event.getAction() != MotionEvent.ACTION_UP) {
			return listener != null;
		}
		int count = listener.getPageCount();
		float step = 2 * radius + spacing;
		// Each dot owns a step-wide slot centred on it; adding radius plus half a gap makes slot 0
		// start at zero. Same example, step 12: a tap at x=45 gives floor(19/12)=1; taps outside
		// the row land outside 0..count-1.
		int page = (int) Math.floor((event.getX() - firstCenter(count) + radius + spacing / 2) / step);
		if (page >= 0 && page < count) {
			listener.onPageSelected(page);
		}
		return true;
	}
}
