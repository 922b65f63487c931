/*
 * Draws a zoom overlay: a content bitmap clipped to a rounded rectangle, with a background bitmap
 * drawn on top of it at reduced opacity as its frame. setBackgroundBitmap must come before
 * setCompact, because the clip rectangle is derived from the background bitmap's size, and
 * clipPath exists only once the constructor has run. The view switches to a software layer when it
 * is attached.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.util.Logger;

import java.lang.reflect.Field;

public class ZoomView extends View
{
    
    private Bitmap contentBitmap;
    
    private Bitmap backgroundBitmap;
    
    private boolean compact = true;
    private Paint paint = new Paint();
    private Path clipPath;
    
    public final void setBackgroundBitmap(Bitmap backgroundBitmap)
    {
        this.backgroundBitmap = backgroundBitmap;
        // Each call replaces the clip path with a single rounded rect.
        clipPath.reset();
        // Insets are 3dp on the left and top, 5dp on the right and 13dp at the bottom, with 5px
        // corners; at 2px per dp a 200×150 bitmap clips to (6, 6, 190, 124).
        clipPath.addRoundRect(new RectF(AppUtils.dipToPx(3), AppUtils.dipToPx(3), backgroundBitmap.getWidth()-AppUtils.dipToPx(5),backgroundBitmap.getHeight()-AppUtils.dipToPx(13)), 5, 5, Path.Direction.CW);
    }
    
    public final void setCompact(boolean compact)
    {
        this.compact = compact;
        // Rebuilds the clip with 3dp left, top and right insets and 9dp at the bottom.
        clipPath.reset();
        if(compact)
        {
            clipPath.addRoundRect(new RectF(AppUtils.dipToPx(3), AppUtils.dipToPx(3), this.backgroundBitmap.getWidth()-AppUtils.dipToPx(3),this.backgroundBitmap.getHeight()-AppUtils.dipToPx(9)), 5, 5, Path.Direction.CW);
        }else
        {
            clipPath.addRoundRect(new RectF(AppUtils.dipToPx(3), AppUtils.dipToPx(3), this.backgroundBitmap.getWidth()-AppUtils.dipToPx(3),this.backgroundBitmap.getHeight()-AppUtils.dipToPx(9)), 5, 5, Path.Direction.CW);   
        }
    }
    
    public final void setContentBitmap(Bitmap contentBitmap)
    {
        this.contentBitmap = contentBitmap;
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Any failure in the reflection below is logged, and the software layer set here stays in
        // place.
        AppUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE); 
        // Turn off hardware acceleration for this view through the hidden AttachInfo fields
        try { 
            Field mAttachInfo; 
            mAttachInfo = View.class.getDeclaredField("mAttachInfo"); 
            mAttachInfo.setAccessible(true); 
            Object attachInfo=mAttachInfo.get(this); 
            Class<?> viewAttachInfo=Class.forName("android.view.View$AttachInfo"); 
            Field mHardwareAccelerated = viewAttachInfo.getDeclaredField("mHardwareAccelerated"); 
            mHardwareAccelerated.setAccessible(true); 
            mHardwareAccelerated.setBoolean(attachInfo,false); 
            Field mHardwareRenderer = viewAttachInfo.getDeclaredField("mHardwareRenderer"); 
            mHardwareRenderer.setAccessible(true); 
            mHardwareRenderer.set(attachInfo,null);
        } catch (Exception e) { 
            Logger.error(e); 
        }
    }
    
    public ZoomView(Context context)
    {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(0xff008000);
        paint.setStyle(Paint.Style.STROKE);
        clipPath = new Path();
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Any exception while drawing is logged, and the rest of that draw is skipped.
        try
        {
            // save and restore confine the clip to the content bitmap, so the frame drawn
            // afterwards is not clipped.
            canvas.save();
            canvas.clipPath(clipPath);
            paint.setAlpha(0xff);
            // Compact mode places the content 5dp from the top, otherwise 16dp; in both modes it
            // sits 5dp from the left.
            if(contentBitmap!=null&&!contentBitmap.isRecycled())
            if(this.compact)
                 canvas.drawBitmap(contentBitmap, AppUtils.dipToPx(5), AppUtils.dipToPx(5), paint);
            else
                 canvas.drawBitmap(contentBitmap, AppUtils.dipToPx(5), AppUtils.dipToPx(16), paint);
            canvas.restore();
            // The frame is drawn at alpha 0xdc, about 86% opaque, over the content.
            paint.setAlpha(0xdc);
            if (backgroundBitmap != null&&!backgroundBitmap.isRecycled())
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        } catch (Exception e)
        {
           Logger.error(e);
        }
    }
}
