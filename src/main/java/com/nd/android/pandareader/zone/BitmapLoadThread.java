/*
 * Loads one bitmap through the adapter's loadBitmap on its own thread and hands it to the handler
 * as a message with what 1 and the bitmap as obj; a null result sends nothing.
 */
package com.nd.android.pandareader.zone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class BitmapLoadThread extends Thread {
    final CommentAdapter loader;
    private final String url;
    private final Handler handler;
    private final int width;
    private final int height;

    BitmapLoadThread(CommentAdapter loader, 
                     String url, 
                     int width, 
                     int height, 
                     Handler handler) {
        super();
        this.loader = loader;
        this.url = url;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Bitmap bitmap = this.loader.loadBitmap(this.url, this.width, this.height);
        if (bitmap != null) {
            Message message = this.handler.obtainMessage(1, bitmap);
            this.handler.sendMessage(message);
        }
    }
}
