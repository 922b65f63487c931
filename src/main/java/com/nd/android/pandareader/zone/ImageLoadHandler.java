package com.nd.android.pandareader.zone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * Handler bound to the looper of the thread that creates it; loadImageInto creates it during
 * getView.
 */
final class ImageLoadHandler extends Handler {
    private final ImageView imageView;
    private final Object url;

    ImageLoadHandler(CommentAdapter paramCommentAdapter, ImageView paramImageView) {
        this.imageView = paramImageView;
        this.url = paramImageView.getTag();
    }

    public final void handleMessage(Message paramMessage) {
        // A recycled row's view waits for another URL now: the late image is not its own.
        if (!this.url.equals(this.imageView.getTag())) return;
        // A null bitmap clears the image but still makes the view visible.
        this.imageView.setImageBitmap((Bitmap) paramMessage.obj);
        this.imageView.setVisibility(View.VISIBLE);
    }
}
