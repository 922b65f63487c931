/*
 * Loads one book cover off the UI thread for UnfinishAdapter. It asks BookCoverCache for a bitmap
 * at the adapter's default size, stores a soft-referenced copy in the adapter's coverCache keyed
 * by file path, and posts a CoverSetRunnable to the view so the bitmap is set on the UI thread.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.android.pandareader.bookshelf.BookCoverCache;
import com.nd.android.pandareader.common.DrawableUtil;

import java.lang.ref.SoftReference;

final class CoverLoadThread extends Thread
{
    final UnfinishAdapter owner;
    private final ImageView imageView;
    private final String filePath;
    private final String fileName;
    private final int position;

    CoverLoadThread(UnfinishAdapter adapter, String path, String title, ImageView imageview, int index)
    {
        owner = adapter;
        filePath = path;
        fileName = title;
        imageView = imageview;
        position = index;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = BookCoverCache.getInstance().getCover(filePath, fileName, owner.defaultWidth, owner.defaultHeight);
        // An invalid bitmap records nothing, so the view keeps its default cover and the next
        // getView for this path starts another load.
        if(!DrawableUtil.isInvalid(bitmap))
        {
            owner.coverCache.put(filePath, new SoftReference(DrawableUtil.copy(bitmap)));
            imageView.post(new CoverSetRunnable(this, imageView, position, bitmap));
        }
    }
}
