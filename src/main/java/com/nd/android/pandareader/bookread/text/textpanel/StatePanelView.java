/*
 * Draws a reading status strip: a progress bar with a percentage label along the top, and below it
 * the current clock time at the left and the text given to setText at the right, shortened to fit.
 * onDraw paints the bar from the fraction held in progress, then calls drawContent for the clock
 * and text. While the view is attached, a TimeTickReceiver built on this view is registered for
 * time tick, time set and time zone broadcasts. drawContent also sends message 0 to the tick
 * handler, at most once per refresh interval.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;

import com.nd.android.pandareader.common.FrameHelper;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.text.DecimalFormat;

public class StatePanelView extends View
{
    
    private float textSize;
    
    private String text;
    
    protected boolean attached;
    
    /**
     * Minimum gap, 60000 ms, between two messages to tickHandler, timed from setTickHandler or
     * from the last message sent.
     */
    private static int refreshIntervalMs = 1000 * 60;
    
    /**
     * Read by onDraw as a fraction: 0.5 fills half the bar and is labelled "50.0%".
     */
    private float progress;
    
    private final Handler handler = new Handler();
    
    private Time time = null;
    private long lastUpdateTime = 0;
    
    private Handler tickHandler = null;
    
    Paint paint;
    
    float baselineY;
    
    int leftMargin;
    private int rightMargin;
    String timeText;
    
    /**
     * Pads the clock fields to two digits: 7 gives "07", while 12 stays "12".
     */
    private static String formatTwoDigits(int paramInt) 
    {
        if (paramInt >= 10)
            return String.valueOf(paramInt);
        else
            return "0" + String.valueOf(paramInt);
    }
  
    private void drawContent(Canvas canvas)
    {
        paint.setTextSize(textSize);
        int leftMargin;
        int rightMargin;
        // Mode 1 takes both margins from the frame rectangle, and other modes use 5dp on the left
        // and none on the right. These locals are recomputed on each draw, whereas onDraw uses the
        // fields set once in the constructor.
        if (settings.getStatePanelMode() == 1)
            leftMargin = FrameHelper.getFrameRect().left;
        else
            leftMargin = AppUtils.dipToPx(5);
        if (settings.getStatePanelMode() == 1)
            rightMargin = FrameHelper.getFrameRect().right;
        else
            rightMargin = 0;
        time.setToNow();
        // A message goes out only during a redraw, and at most once per interval; with no handler
        // set, only the timestamp moves.
        if (System.currentTimeMillis() - lastUpdateTime >= refreshIntervalMs)
        {
            lastUpdateTime = System.currentTimeMillis();
            if (tickHandler != null)
                tickHandler.sendEmptyMessage(0);
        }
        int iHour = time.hour;
        int iMinute = time.minute;
        timeText = formatTwoDigits(iHour) + ":" + formatTwoDigits(iMinute);
        // Each pass drops four characters and appends "...", so the text shrinks by one character
        // per pass (11 chars become 10) until clock and text fit with 35dp to spare, or only three
        // characters are left. The text must be set before the first draw.
        String shownText = text;
        while (shownText.length() > 3 && paint.measureText(timeText) + paint.measureText(shownText) >= canvas.getWidth() - leftMargin - rightMargin - AppUtils.dipToPxFloat(35))
        {
            shownText = shownText.substring(0, shownText.length() - 4) + "...";
        }
       
        canvas.drawText(timeText, leftMargin, baselineY, paint);
        // Right-aligns the possibly shortened text 10dp inside the right margin.
        float x = canvas.getWidth() - paint.measureText(shownText) - rightMargin - AppUtils.dipToPxFloat(10);
        // the title in the scheme's title colour
        paint.setColor(settings.getTitleColor());
        canvas.drawText(shownText, x , baselineY, paint);
        // Restores the text colour so the next onDraw paints the progress bar in it rather than in
        // the title colour.
        paint.setColor(settings.getTextColor());
    }
    

    public StatePanelView(Context context)
    {
        super(context);
        initPaint();
        time = new Time();
        textSize = getResources().getDimension(R.dimen.state_text_size);
        leftMargin = settings.getStatePanelMode() == 1 ? FrameHelper.getFrameRect().left : AppUtils
                .dipToPx(5);
        rightMargin = settings.getStatePanelMode() == 1 ? FrameHelper.getFrameRect().right
                : 0;
        baselineY = AppUtils.dipToPxFloat(26);
    }

    private DecimalFormat decimalFormat = new DecimalFormat("###0.0");
    
    public final float getProgress()
    {
        return progress;
    }

    public final void setProgress(float f)
    {
        progress = f;
    }

    public final void setTickHandler(Handler handler)
    {
        lastUpdateTime = System.currentTimeMillis();
        tickHandler = handler;
    }

    public final void setText(String text)
    {
        this.text = text;
    }
    
    public final String getText()
    {
        return text;
    }
    
    private final BroadcastReceiver timeReceiver = new TimeTickReceiver(this);
    private SettingManager settings = SettingManager.getInstance();

    public final void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(settings.getTextColor());
        
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The attached flag keeps registration and unregistration paired if the attach callbacks
        // repeat.
        if (!attached)
        {
            attached = true;

            // Register timeReceiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // Passing handler makes the receiver run on the looper of the thread that built this
            // view.
            getContext().registerReceiver(timeReceiver, filter, null, handler);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {

        super.onDetachedFromWindow();

        if (attached)
        {
            getContext().unregisterReceiver(timeReceiver);
            attached = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setTextSize(textSize);
        String progressText = "100.0%";
        // Reserves the width of "100.0%", the widest label, plus 5px so the label fits after the
        // bar. Example: width 480, margins 10 and 0 and a 60px label give a 405px bar, and
        // progress 0.5 ends the fill at 212.5 with the label at x 420.
        float progressLineMaxLen = canvas.getWidth() - leftMargin - rightMargin - paint.measureText(progressText) - 5;
        float progressLineLen = progressLineMaxLen * progress + leftMargin;
        paint.setStrokeWidth(AppUtils.dipToPxFloat(2));
        // A faint 2dp track is drawn over the full length, then an opaque 4dp fill up to the
        // progress point, both at y 8dp.
        paint.setAlpha(100);
        canvas.drawLine(leftMargin, AppUtils.dipToPxFloat(8), progressLineMaxLen + leftMargin, AppUtils.dipToPxFloat(8), paint);
        paint.setAlpha(255);
        paint.setStrokeWidth(AppUtils.dipToPxFloat(4));
        canvas.drawLine(leftMargin, AppUtils.dipToPxFloat(8), progressLineLen, AppUtils.dipToPxFloat(8), paint);
        paint.setStrokeWidth(AppUtils.dipToPxFloat(1));
        String progressStr = decimalFormat!=null?decimalFormat.format(progress * 100):"0.0";
        canvas.drawText(progressStr+"%", leftMargin + progressLineMaxLen + 5, AppUtils.dipToPxFloat(12), paint);
        
        drawContent(canvas);
    }    
}
