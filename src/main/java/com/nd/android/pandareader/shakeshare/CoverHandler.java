package com.nd.android.pandareader.shakeshare;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Puts a loaded cover (obj) into its image view; the default cover stays when none loaded.
 */
final class CoverHandler extends Handler {
	final ShakeShareActivity activity;
	private final ImageView coverView;

	CoverHandler(ShakeShareActivity activity, ImageView coverView) {
		this.activity = activity;
		this.coverView = coverView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.obj instanceof Bitmap) {
			coverView.setImageBitmap((Bitmap) msg.obj);
		}
	}
}
