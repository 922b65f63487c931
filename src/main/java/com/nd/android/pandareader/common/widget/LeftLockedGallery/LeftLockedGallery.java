package com.nd.android.pandareader.common.widget.LeftLockedGallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of items that scrolls sideways and starts at its left edge. Items come from an adapter; a
 * tap on one is reported with its position, and the idle listener hears when a scroll has come to
 * rest (to load what became visible).
 */
public class LeftLockedGallery extends HorizontalScrollView {
	/** Told which item was tapped. */
	public interface GalleryItemListener {
		void onItemClick(int position);
	}

	/** Told when the row stopped scrolling. */
	public interface IdleListener {
		void onIdle();
	}

	static final int IDLE_DELAY_MS = 200;

	private final LinearLayout row;
	private BaseAdapter adapter;
	private GalleryItemListener itemListener;
	private IdleListener idleListener;
	private final Runnable idle = new Runnable() {
		@Override
		public void run() {
			if (idleListener != null) {
				idleListener.onIdle();
			}
		}
	};
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public LeftLockedGallery(Context context) {
		this(context, null);
	}

	public LeftLockedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public final void setRecommendAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
		scrollTo(0, 0);
	}

	public final void setItemClickListener(GalleryItemListener listener) {
		itemListener = listener;
	}

	public final void setItemSelectedListener(IdleListener listener) {
		idleListener = listener;
	}

	private void fill() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemListener != null) {
						itemListener.onItemClick(position);
					}
				}
			});
			row.addView(item);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		removeCallbacks(idle);
		postDelayed(idle, IDLE_DELAY_MS);
	}
}
