/*
 * Loads one image through RewardAdapter.loadBitmap on its own thread, since that call may block on
 * a download, and posts the bitmap to the given handler as message what 1.
 */
package com.nd.android.pandareader.zone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ImageLoadThread extends Thread {
	final private String url;
	final private int width;
	final private int height;
	final private Handler handler;

	final RewardAdapter owner;
	ImageLoadThread(RewardAdapter owner, String url, int expectedWidth, int expectedHeight, Handler handler) {
		this.owner = owner;
		this.url = url;
		this.width = expectedWidth;
		this.height = expectedHeight;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bm = owner.loadBitmap(url, width, height);
		// A null result sends nothing, so the view keeps whatever it shows now.
		if (bm != null) {
			Message message = this.handler.obtainMessage(1, bm);
			this.handler.sendMessage(message);
		}
	}
}
