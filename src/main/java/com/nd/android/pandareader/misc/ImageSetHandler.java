/*
 * Puts the Bitmap carried in a message's obj into its ImageView, which matches the messages the
 * bitmap loader threads post.
 */
package com.nd.android.pandareader.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImageSetHandler extends Handler
{
    private final ImageView imageView;

    ImageSetHandler(ImageView imageView)
    {
        super();
        this.imageView = imageView;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        this.imageView.setImageBitmap((Bitmap) msg.obj);
    }
}
