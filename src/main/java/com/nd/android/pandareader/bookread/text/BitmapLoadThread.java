/*
 * Loads a recommendation cover bitmap off the UI thread and caches it in the adapter's
 * drawableCache, keyed by the cache key and wrapped in a soft reference. It then posts a
 * BitmapPostRunnable to the image view, so the bitmap is applied on the UI thread with the view
 * index the load was started for.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nd.android.pandareader.common.DrawableUtil;

import java.lang.ref.SoftReference;

final class BitmapLoadThread extends Thread {
	private final ImageView imageView;
	private final String cacheKey;
	private final int viewIndex;
	final RecommendAdapter cache;

	BitmapLoadThread(final RecommendAdapter cache, final String cacheKey,	final ImageView imageView,	final int viewIndex) {
		this.cache = cache;
		this.cacheKey = cacheKey;
		this.imageView = imageView;
		this.viewIndex = viewIndex;
	}

	@Override
	public final void run() {
		Bitmap bitmap = RecommendAdapter.loadCoverBitmap(cacheKey);
		// A null or recycled bitmap ends the thread with nothing cached and nothing posted.
		if (bitmap != null && !bitmap.isRecycled()) {
			cache.drawableCache.put(cacheKey, new SoftReference<Drawable>(DrawableUtil.toDrawable(bitmap))); 
			imageView.post(new BitmapPostRunnable(this, imageView, viewIndex, bitmap));
		}
	}
}
