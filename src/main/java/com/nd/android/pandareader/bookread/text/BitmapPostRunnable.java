/*
 * Hands a loaded bitmap to an ImageView only when the view's Integer tag still equals the tag
 * captured at construction. A view that was reused for another item in the meantime does not get a
 * stale image. The actual setting is posted to the view's thread through ImageBitmapSetter.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class BitmapPostRunnable
    implements Runnable
{
	BitmapPostRunnable(BitmapLoadThread loadThread, ImageView imageView, int nTag, Bitmap xtBmp )
    {
        this.host = loadThread;
        
        this.imageView = imageView;
        this.tag = nTag;
        this.bitmap = xtBmp;
    }

	/* (non-Javadoc)
	 * @see java.lang.Runnable.run
	 */
	public final void run()
	{
		// The tag must be an Integer for this comparison to unbox it; a null view or null tag
		// simply skips the update.
		if ( imageView != null && imageView.getTag() != null
				&& (Integer) imageView.getTag() == tag )
		{
			imageView.post(new ImageBitmapSetter( this, bitmap, imageView ));
		}
	}
	
	/*package*/final BitmapLoadThread host;
	
	private final ImageView imageView;
	private final int tag;
	private final Bitmap bitmap;
}
