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
	final RewardAdapter owner;
	ImageViewHandler(RewardAdapter owner, ImageView imageView) {
		this.owner = owner;
		this.imageView = imageView;
	}

	@Override
	public void handleMessage(Message msg) {
		final Bitmap img = (Bitmap) msg.obj;
		this.imageView.setImageBitmap(img);
		this.imageView.setVisibility(View.VISIBLE);
	}
}
