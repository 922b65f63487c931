/*
 * A SeekBar that only lets a drag start on the thumb: a touch-down outside the thumb is consumed,
 * so tapping the track does not move the progress. The thumb's bounds come from AbsSeekBar's
 * private mThumb field, read by reflection when the bar is attached. Pressed state is set and
 * cleared by hand, with AppUtils.invalidateSeekBar redrawing after each change.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.lang.reflect.Field;

public class ThumbBar extends SeekBar {
    /**
     * Half the thumb image width, used as an inset at each end of the bar.
     */
    private final int thumbHalfWidth;
    private Rect thumbBounds;
    
    private boolean pressedOnThumb;
    public ThumbBar(Context context) {
        super(context);
        this.thumbHalfWidth = DrawableUtil.getImageInfo(R.drawable.thumb).width >> 1;
    }
    public ThumbBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.thumbHalfWidth = DrawableUtil.getImageInfo(R.drawable.thumb).width >> 1;
    }
	public ThumbBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.thumbHalfWidth = DrawableUtil.getImageInfo(R.drawable.thumb).width >> 1;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        try {
            // If the reflection fails it is logged and thumbBounds stays null, so pressedOnThumb
            // never becomes true and every touch is consumed.
            Field field = AbsSeekBar.class.getDeclaredField("mThumb");
            field.setAccessible(true);
            Object obj = field.get(this);
            if (obj != null && obj instanceof Drawable) {
                Drawable drawable = (Drawable)obj;
                this.thumbBounds = drawable.getBounds();
            }
        } catch (Exception e) {
            Log.e("View", e.getMessage(), e);
        }
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 手指按下时，判断是否在Thumb上
        int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		if (action == MotionEvent.ACTION_DOWN){
			// 在Thumb上
			if (this.thumbBounds != null){
				// Works on a copy so the stored rect is not shifted; adding paddingLeft -
				// thumbOffset matches touch coordinates, e.g. 10 - 8 = +2 px.
				Rect thumbBounds = new Rect(this.thumbBounds);
				int offsetX = this.getPaddingLeft() - this.getThumbOffset();
				thumbBounds.left += offsetX;
				thumbBounds.right += offsetX;
				
				// Decided only on touch-down and kept for the rest of the gesture.
				this.pressedOnThumb = thumbBounds.contains((int)event.getX(), (int)event.getY());
			}

		}
		
		if (this.pressedOnThumb){
			int x = (int) event.getX();
			
			int leftBounds = this.thumbHalfWidth;
			int rightBounds = this.getWidth() - this.thumbHalfWidth;
			
			// Outside [thumbHalfWidth, width - thumbHalfWidth] an unpressed bar swallows the
			// event, while a pressed one passes it on to SeekBar.
			if (x < leftBounds || x > rightBounds){
				// 滑出了thumb范围，未压下时直接返回
				if (!this.isPressed()){
					return true;
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				this.setPressed(true);	
				AppUtils.invalidateSeekBar(this);
			} else if(action == MotionEvent.ACTION_MOVE) {
				if (!this.isPressed()){
					this.setPressed(true);	
					AppUtils.invalidateSeekBar(this);
				}	
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (this.isPressed()){
					this.setPressed(false);	
					AppUtils.invalidateSeekBar(this);
				}					
			}
		}
		// Gestures that did not start on the thumb never reach SeekBar.
		if (this.pressedOnThumb){
			return super.onTouchEvent(event);
		} else {
			return true;
		}
	}

}
