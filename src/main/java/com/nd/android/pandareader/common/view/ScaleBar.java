/*
 * Draws a line of labelled marks and lets the user pick one by touch. Touches move selection to
 * the nearest mark and report through the listener, while setItems and selectValue change it
 * without reporting. Drawing and touch handling both place marks with markX, so drawn and touched
 * positions agree.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of evenly spaced marks with a pointer on the selected one. Touching moves the pointer to
 * the nearest mark; lifting picks it.
 */
public class ScaleBar extends View {
	private ScaleItem[] items = new ScaleItem[0];
	private int selection = 0;
	private OnScaleChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScaleBar(Context context) {
		super(context);
		init();
	}

	public ScaleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The text size sets the layout: the mark inset, circle sizes, label offset and measured
		// height all scale from it.
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		setClickable(true);
	}

	public final void setItems(ScaleItem[] items) {
		this.items = items == null ? new ScaleItem[0] : items;
		// Keeps the old selection inside the new range. For an empty array the upper bound is -1,
		// so max keeps selection at 0.
		selection = Math.max(0, Math.min(selection, this.items.length - 1));
		invalidate();
	}

	public final void setOnScaleChangeListener(OnScaleChangeListener listener) {
		this.listener = listener;
	}

	/** Moves the pointer without telling the listener. */
	private void setSelection(int position) {
		if (position >= 0 && position < items.length) {
			selection = position;
			invalidate();
		}
	}

	/** Selects the mark whose value equals value; false when there is none. */
	public final boolean selectValue(Object value) {
		for (int i = 0; i < items.length; i++) {
			// Items with a null value are skipped, and the first equal item wins.
			if (items[i].value != null && items[i].value.equals(value)) {
				setSelection(i);
				return true;
			}
		}
		return false;
	}

	private float markX(int index) {
		float left = getPaddingLeft() + paint.getTextSize();
		float right = getWidth() - getPaddingRight() - paint.getTextSize();
		if (items.length <= 1) {
			return (left + right) / 2;
		}
		// Marks are spread evenly between insets of one text size. For example, width 300, no
		// padding, text size 14 and five items give left 14 and right 286, so index 2 lands at 14
		// + 272*2/4 = 150.
		return left + (right - left) * index / (items.length - 1);
	}

	private int nearestMark(float x) {
		int nearest = 0;
		for (int i = 1; i < items.length; i++) {
			// Strict less-than keeps the lower index on a tie, so a touch exactly between marks 1
			// and 2 picks 1.
			if (Math.abs(markX(i) - x) < Math.abs(markX(nearest) - x)) {
				nearest = i;
			}
		}
		return nearest;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false declines the gesture, so its later events do not arrive here.
		if (!isEnabled() || items.length == 0) {
			return false;
		}
		int mark = nearestMark(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Dragging reports only when the nearest mark changes. ACTION_UP always reports, even
			// for the mark that is already selected.
			if (mark != selection) {
				selection = mark;
				invalidate();
				if (listener != null) {
					listener.onPositionChanged(mark);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			selection = mark;
			invalidate();
			if (listener != null) {
				listener.onScaleChanged(this, items[mark]);
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (paint.getTextSize() * 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items.length == 0) {
			return;
		}
		float lineY = getPaddingTop() + paint.getTextSize();
		paint.setColor(Color.GRAY);
		canvas.drawLine(markX(0), lineY, markX(items.length - 1), lineY, paint);
		for (int i = 0; i < items.length; i++) {
			float x = markX(i);
			paint.setColor(i == selection ? Color.RED : Color.DKGRAY);
			// The selected mark is red, with a radius of half the text size; the others are dark
			// grey at one fifth of it.
			canvas.drawCircle(x, lineY, i == selection ? paint.getTextSize() / 2 : paint.getTextSize() / 5, paint);
			if (items[i].label != null) {
				canvas.drawText(items[i].label, x, lineY + paint.getTextSize() * 1.8f, paint);
			}
		}
	}
}
