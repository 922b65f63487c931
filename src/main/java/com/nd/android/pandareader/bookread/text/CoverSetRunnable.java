/*
 * Runs on the view's UI thread after a cover has loaded. It sets the bitmap only if the view still
 * belongs to the same list row, because list rows are reused for other positions while a load
 * runs. A stale result is simply dropped.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.android.pandareader.bookshelf.BookShelfItemTag;

final class CoverSetRunnable
    implements Runnable
{
    final CoverLoadThread loader;
    private final ImageView imageView;
    private final int position;
    private final Bitmap bitmap;

    CoverSetRunnable(CoverLoadThread loadThread, ImageView imageview, int index, Bitmap loadedBitmap)
    {
        loader = loadThread;
        imageView = imageview;
        position = index;
        bitmap = loadedBitmap;
    }

    @Override
    public final void run()
    {
        Object tag = imageView.getTag();
        // only apply the cover if the view still shows the same position
        if(tag != null && (tag instanceof BookShelfItemTag) && ((BookShelfItemTag)tag).getIndex() == position)
        {
            imageView.setImageBitmap(bitmap);
        }
    }
}
