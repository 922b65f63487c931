package com.nd.android.pandareader.zone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * The handler is created in getView on the UI thread and bound to its looper, so the bitmap is set
 * on the view there rather than on the loading thread.
 */
final class ThumbnailImageHandler extends Handler {
    private final ImageView target;
    private final Object url;
    final CommentListAdapter owner;

    ThumbnailImageHandler(CommentListAdapter owner, ImageView target) {
        this.owner = owner;
        this.target = target;
        this.url = target.getTag();
    }

    @Override
    public void handleMessage(final Message msg) {
        // A recycled row's view waits for another URL now: the late image is not its own.
        if (!url.equals(target.getTag())) {
            return;
        }
    	Bitmap thumbnail = (Bitmap) msg.obj;
    	target.setImageBitmap(thumbnail);
    	target.setVisibility(View.VISIBLE);
    }
}
