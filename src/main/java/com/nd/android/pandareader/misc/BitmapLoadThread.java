/*
 * Decodes the image at path off the calling thread through AppUtils.decodeBitmap, sized by width
 * and height, and posts the resulting Bitmap to the given Handler.
 */
package com.nd.android.pandareader.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class BitmapLoadThread extends Thread
{
    private final int width;

    private final int height;

    private final String path;

    private final Handler handler;

    BitmapLoadThread(String path, final int width, final int height,
            final Handler handler)
    {
        super();
        this.path = path;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = AppUtils.decodeBitmap(this.path, this.width,
                this.height);
        // A null decode posts nothing, so the receiver never learns that the load failed.
        if (bitmap != null)
        {
            // The message carries what 1 and the Bitmap as obj, which is the shape the image
            // handlers cast back.
            Message msg = handler.obtainMessage(1, bitmap);
            handler.sendMessage(msg);
        }
    }
}
