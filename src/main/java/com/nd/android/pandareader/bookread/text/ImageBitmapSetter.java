package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a loaded cover into its view on the view's thread, and hides the title drawn over the
 * placeholder.
 */
final class ImageBitmapSetter implements Runnable {
	final BitmapPostRunnable host;
	private final Bitmap bitmap;
	private final ImageView imageView;

	ImageBitmapSetter(BitmapPostRunnable host, Bitmap bitmap, ImageView imageView) {
		this.host = host;
		this.bitmap = bitmap;
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		imageView.setImageBitmap(bitmap);
		if (imageView instanceof RecommendCoverView) {
			((RecommendCoverView) imageView).hideText();
		}
	}
}
