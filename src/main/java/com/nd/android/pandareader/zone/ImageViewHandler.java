package com.nd.android.pandareader.zone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * Runs on the Looper thread it was created on. It shows the bitmap and undoes the INVISIBLE state
 * set in getView.
 */
final class ImageViewHandler extends Handler {
	private final ImageView imageView;
	private final Object imgSrc;
	final RewardAdapter owner;
	ImageViewHandler(RewardAdapter owner, ImageView imageView) {
		this.owner = owner;
		this.imageView = imageView;
		this.imgSrc = imageView.getTag();
	}

	@Override
	public void handleMessage(Message msg) {
		// A reused row's view waits for another source now: the late image is not its own.
		if (!this.imgSrc.equals(this.imageView.getTag()))
			return;
		final Bitmap img = (Bitmap) msg.obj;
		this.imageView.setImageBitmap(img);
		this.imageView.setVisibility(View.VISIBLE);
	}
}
