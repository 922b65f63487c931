/*
 * Re-enables touch handling in the drag helper: any message it receives sets scrollIdle to true,
 * ending the pause onTouchEvent started.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

final class BookShelfIdleHandler extends Handler{
     final BookShelfDragHelper     dragHelper;
     BookShelfIdleHandler(BookShelfDragHelper dragHelper){
        super();
        this.dragHelper = dragHelper;
    }
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        dragHelper.scrollIdle = true;
    }
}
