/*
 * Runs CommentListAdapter.loadBitmap for one URL and size off the calling thread. When a bitmap
 * results, it sends it to the given handler as a message with what set to 1; a null result sends
 * nothing, so the target view is left as it was.
 */
package com.nd.android.pandareader.zone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ThumbnailLoadThread extends Thread {
	final CommentListAdapter owner;
	private final String url;
	private final int width;
	private final int height;
	private final Handler callback;
	
    ThumbnailLoadThread(CommentListAdapter owner, String url, int width, int height, Handler callback) {
    	super();
    	this.owner = owner;
        this.url = url;
        this.width = width;
        this.height = height;        
        this.callback = callback;
    }
    
	@Override
	public void run() {
        Bitmap bmp = owner.loadBitmap(url, width, height);
        if (bmp != null) {
        	Message msg = callback.obtainMessage(1, bmp);
        	callback.sendMessage(msg);
        }			
	}
}
