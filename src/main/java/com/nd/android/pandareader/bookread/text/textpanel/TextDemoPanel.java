/*
 * Previews the reader's text settings by drawing two sample lines, the app name and a second
 * string resource, with the font, size, colour, spacing, bold, italic and underline that
 * loadSettings reads from SettingManager or that the setters give. onDraw has two paths. By
 * default it fills the background colour or stretches the background bitmap, then drawLines places
 * the characters one by one. After enableLayout, CharLayout wraps each line to the view width,
 * paragraph spacing is added, and in full-screen mode the bottom strip is also painted. onDraw
 * reads settings, so loadSettings must run before the first draw; only the constructor with
 * attributes calls it.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.nd.android.pandareader.common.FrameHelper;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.color.FontDataService;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;

public class TextDemoPanel extends View
{
    
    
    private int textSize = 20;
    
    private int lineSpacing = 10;
    
    private int charSpacing = 0;
    
    private int leftPadding = 20;
    
    private boolean bold = false;
    
    private boolean underline = false;
    
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Pen position for drawLines; loadSettings and the end of drawLines put penX back at
     * leftPadding.
     */
    private float penX = 0, penY = 0;
    
    // 两行文字
    private char[] line1 = null, line2 = null;
    
    private int backgroundColor = 0x0;
    
    private int layoutMode = 0; // 0 不按照自动排版计算排版，1按照自动排版计算排版

    private SettingManager settings;

    public TextDemoPanel(Context context)
    {
        super(context);
        this.context = context;
    }

    public TextDemoPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        loadSettings();
    }
    
    /**
     * Expects both lines to hold at least one character: each loop stops one short because it
     * looks at the next character, and the last character is drawn afterwards by index. Example:
     * textSize 40 and lineSpacing 10 put the first baseline at 45 and the second at 95, with each
     * underline 6px below its baseline.
     */
    private void drawLines(Canvas cavas)
    {
        penY = textSize + (lineSpacing / 2);
        for (int i = 0; i < line1.length - 1; i++)
        {
            cavas.drawText(line1[i] + "", penX, penY, paint);
            // No charSpacing is added between two ASCII letters or digits, so Latin words and
            // numbers stay together; every other gap gets it.
            if (((line1[i] >= 'a' && line1[i] <= 'z')
                    || (line1[i] >= 'A' && line1[i] <= 'Z') || (line1[i] >= '0' && line1[i] <= '9'))
                    && ((line1[i + 1] >= 'a' && line1[i + 1] <= 'z')
                            || (line1[i + 1] >= 'A' && line1[i + 1] <= 'Z') || (line1[i + 1] >= '0' && line1[i + 1] <= '9')))
            {
                penX += paint.measureText(line1[i] + "");
            } else
            {
                penX += paint.measureText(line1[i] + "") + charSpacing;
            }
        }
        cavas.drawText(line1[line1.length - 1] + "", penX, penY, paint);

        // The underline runs from leftPadding to the right edge of the last character drawn.
        if (underline)
        {
            cavas.drawLine(
                    leftPadding,
                    penY + (textSize / 6),
                    penX
                            + paint.measureText(line1[line1.length - 1] + ""),
                    penY + (textSize / 6), paint);
        }

        penX = leftPadding;
        penY += textSize + lineSpacing;
        for (int i = 0; i < line2.length - 1; i++)
        {
            cavas.drawText(line2[i] + "", penX, penY, paint);
            if (((line2[i] >= 'a' && line2[i] <= 'z')
                    || (line2[i] >= 'A' && line2[i] <= 'Z') || (line2[i] >= '0' && line2[i] <= '9'))
                    && ((line2[i + 1] >= 'a' && line2[i + 1] <= 'z')
                            || (line2[i + 1] >= 'A' && line2[i + 1] <= 'Z') || (line2[i + 1] >= '0' && line2[i + 1] <= '9')))
            {
                penX += paint.measureText(line2[i] + "");
            } else
            {
                penX += paint.measureText(line2[i] + "") + charSpacing;
            }
        }
        cavas.drawText(line2[line2.length - 1] + "", penX, penY, paint);

        if (underline)
        {
            cavas.drawLine(
                    leftPadding,
                    penY + (textSize / 6),
                    penX
                            + paint.measureText(line2[line2.length - 1] + ""),
                    penY + (textSize / 6), paint);
        }

        penX = leftPadding;
    }
    
    private Context context;
    
    public final void enableLayout()
    {
        layoutMode = 1;
    }
    
    /**
     * Treats the argument as dp: with density 1.5, 20 gives 30.5, which intValue truncates to
     * 30px, so adding 0.5 rounds to the nearest pixel.
     */
    public final void setTextSizeDp(int px)
    {
        // 根据提供的fontSize(float)设置
        final float scale = getContext().getResources().getDisplayMetrics().density;
        textSize = new Float(scale * px + 0.5f).intValue();
        paint.setTextSize(textSize);
    }
    
    public final void setLines(String str1, String str2)
    {
        line1 = str1.toCharArray();
        line2 = str2.toCharArray();
    }
    
    private boolean hasFrame = false;
    
    public final void setHasFrame(boolean hasFrame)
    {
        this.hasFrame = hasFrame;
    }
    
    public final void loadSettings()
    {
        settings = SettingManager.getInstance();
        if(settings.isSettingChanged())
        {
            CharLayout.clearCache();
        }
        // The sample text is reset from resources here, replacing anything passed to setLines.
        line1 = getResources().getString(R.string.app_name).toCharArray();
        line2 = getResources().getString(R.string.org).toCharArray();
        
        recycleBackground();
        // Only a BitmapDrawable background is kept; any other drawable leaves background null, so
        // onDraw falls back to the colour.
        if (settings.getBackgroundDrawable(context) != null && settings.getBackgroundDrawable(context) instanceof BitmapDrawable)
        {
            background = ((BitmapDrawable) settings.getBackgroundDrawable(context)).getBitmap();
        }
        backgroundColor = settings.getBackgroundColor();
        
        if(settings.getUnderlineStyle() != null)
        {
          underline=true;
        }else
        {
          underline=false;
        }
        // 根据提供的fontSize(float)设置
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // The font size setting is offset by 15 and scaled as sp: with scaledDensity 2 and a
        // setting of 5, 2 × 20 + 0.5 = 40.5, truncated to 40px.
        textSize = new Float(scale * (settings.getFontSize() + 15) + 0.5f).intValue();
        paint.setTextSize(textSize);
        
        lineSpacing = settings.getLineSpacing();
        charSpacing = settings.getCharSpacing();
        if(settings.getBoldStyle()!=null)
        {
          paint.setFakeBoldText(true);
        }else
        {
         paint.setFakeBoldText(false);
        }
        if(settings.getItalicStyle()!=null)
        {
          paint.setTextSkewX(-0.3f); 
        }else
        {
          paint.setTextSkewX(0);
        }
        paint.setColor(settings.getTextColor());
        // Each load starts the pen at the left padding.
        penX = leftPadding;
    }

    public final void setTextColor(int color)
    {
        paint.setColor(color);
    }
    
    public final void setItalic(boolean italic)
    {
        if (!italic)
        {
            paint.setTextSkewX(0);
        } else
        {
            paint.setTextSkewX(-0.3f);
        }
    }
    
    /**
     * Drops the reference so that loadSettings can take the bitmap of the current drawable.
     */
    public final void recycleBackground()
    {
        if (background != null)
        {
            background = null;
        }
    }
    
    public final void setLineSpacing(int lineSpace)
    {
        lineSpacing = lineSpace;
    }
    
    public final void setBold(boolean bold)
    {
        this.bold = bold;
        paint.setFakeBoldText(this.bold);
    }
    
    public final void setCharSpacing(int charSpace)
    {
        charSpacing = charSpace;
    }

    public final void setUnderline(boolean underline)
    {
        this.underline = underline;
    }
    
    /**
     * Static, so the state panel height is read once when the class initialises.
     */
    private final static int bottomOffset = TextDraw.statePanelHeight;
    
    private Bitmap background = null;

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Mode 0 counts as full screen: the whole height is used, and no state panel height is
        // taken off the bottom.
        boolean fullScreen = settings.getStatePanelMode() == 0;
        paint.setTypeface(FontDataService.getTypeface(settings.getFontName()));
        Rect frameRect = new Rect(0, 0, 0, 0);
        if (hasFrame)
        {
            frameRect = FrameHelper.getFrameRect();
            FrameHelper.drawFrame(canvas, getMeasuredWidth(), getMeasuredHeight());
        }
        int rightLimitX = getMeasuredWidth();
        int bottomLineY = getMeasuredHeight()
                - (fullScreen ? 0 : bottomOffset);
        float bottomLimitY = bottomLineY - TextDraw.bottomMargin;
        // Outside full screen the limit also loses one line spacing, and rows whose baseline
        // passes it are not drawn.
        if (!fullScreen)
            bottomLimitY -= lineSpacing;
        if (layoutMode == 1)
        {
            // 按照自动排版计算排版
            penY = TextDraw.topMargin;
            penY += textSize;
            // Every entry is set to -1 before each computePositions call, one entry per character
            // of the line.
            int[] letterCollapse = new int[line1.length];
            for (int i = 0; i < letterCollapse.length; i++)
                letterCollapse[i] = -1;
            // The layout width excludes the frame's left and right insets; the positions come back
            // without the left inset, which is added when drawing.
            CharLayout cel = new CharLayout(paint,
                    rightLimitX - frameRect.left - frameRect.right, charSpacing);
            cel.reset();
            float[] posX = cel.computePositions(new StringBuffer(new String(line1)),
                    letterCollapse, 0);
            for (int i = 0; i < line1.length; i++)
            {
                if (i == 0)
                {
                    // 首行
                } else
                {
                    // A position no larger than the previous one is taken as the start of a new
                    // row: the finished row is underlined, the baseline moves down one row, and
                    // outside full screen drawing stops once the baseline passes bottomLimitY. A
                    // previous NO_POSITION does not count as a row break.
                    if (posX[i] <= posX[i - 1] && posX[i - 1] != CharLayout.NO_POSITION)
                    {
                        if (underline)
                            canvas.drawLine(TextDraw.leftMargin, 3 + penY, posX[i - 1]
                                    + textSize, 3 + penY, paint);
                        penY += (textSize + lineSpacing);
                        if (!fullScreen && penY > bottomLimitY)
                            break;
                    }
                }
                if (underline && i == line1.length - 1)
                {
                    canvas.drawLine(TextDraw.leftMargin, 3 + penY, posX[i] + textSize, 3
                            + penY, paint);
                }
                canvas.drawText("" + line1[i], posX[i] + frameRect.left, penY,
                        paint);
            }
            // Gap before the second line: mode 0 adds two rows, mode 1 adds one and any other
            // value adds none, then one more row and the paragraph distance follow. Example:
            // textSize 40, lineSpacing 10, mode 0 and distance 0 move the baseline 150px.
            int paragraphInterval = settings.getParagraphSpacingMode();
            if (paragraphInterval == 0)
                penY += (textSize + lineSpacing) * 2;
            else if (paragraphInterval == 1)
                penY += (textSize + lineSpacing);
            penY += (textSize + lineSpacing);
            penY += settings.getParagraphDistance();
            letterCollapse = new int[line2.length];
            for (int i = 0; i < letterCollapse.length; i++)
                letterCollapse[i] = -1;
            posX = cel.computePositions(new StringBuffer(new String(line2)), letterCollapse, 0);
            // If the gap has already pushed the baseline past the limit outside full screen, the
            // second line is not drawn.
            if (penY > bottomLimitY && !fullScreen)
                ;// Do nothing
            else
            {
                for (int i = 0; i < line2.length; i++)
                {
                    if (i == 0)
                    {
                        // 首行
                    } else
                    {
                        if (posX[i] <= posX[i - 1] && posX[i - 1] != CharLayout.NO_POSITION)
                        {
                            if (underline)
                                canvas.drawLine(TextDraw.leftMargin, 3 + penY,
                                        posX[i - 1] + textSize, 3 + penY, paint);
                            penY += (textSize + lineSpacing);
                            if (!fullScreen && penY > bottomLimitY)
                                break;
                        }
                    }
                    if (underline && i == line2.length - 1)
                    {
                        canvas.drawLine(TextDraw.leftMargin, 3 + penY, posX[i]
                                + textSize, 3 + penY, paint);
                    }
                    canvas.drawText("" + line2[i], posX[i] + frameRect.left,
                            penY, paint);
                }
            }
            if (fullScreen)
            {
                // Without a usable bitmap, the bottom strip is filled with the background colour
                // and drawing ends here.
                if (background == null || background.isRecycled())
                {
                    Paint bdcolorp = new Paint(Paint.ANTI_ALIAS_FLAG);
                    bdcolorp.setColor(settings.getBackgroundColor());
                    canvas.drawRect(new Rect(frameRect.left + TextDraw.leftMargin,
                            bottomLineY - frameRect.bottom - TextDraw.bottomMargin,
                            rightLimitX - frameRect.right - TextDraw.rightMargin,
                            bottomLineY), bdcolorp);
                    return;
                }
                
                // Maps the bottom bottomMargin band of the view back into bitmap coordinates.
                // Example: a view 800px high, a bitmap 1600px high and bottomMargin 40 give scale
                // 0.5 and a source band from 1520 to 1600.
                float scale = (float) getMeasuredHeight()
                        / (float) background.getHeight();
                Rect srcRect = new Rect(
                        (int) (frameRect.left / scale),
                        (int) ((getMeasuredHeight() - TextDraw.bottomMargin) / scale),
                        (int) (background.getWidth() - frameRect.right / scale),
                        (int) (getMeasuredHeight() / scale)
                );
                Rect dstRect = new Rect(
                        frameRect.left, getMeasuredHeight() - TextDraw.bottomMargin,
                        rightLimitX - frameRect.right, getMeasuredHeight());
                // A copy of the bitmap is drawn; if copying throws, including OutOfMemoryError
                // since Throwable is caught, the error is logged and the bitmap itself is drawn.
                try {
		            canvas.drawBitmap(background.copy(background.getConfig(), false), srcRect, dstRect,
			                paint);
	                
	            } catch (Throwable e) {
	            	 Logger.error(e);
	            	 canvas.drawBitmap(background, srcRect, dstRect,
 			                paint); 
	            }
            }
        } else
        {
            // 不按照自动排版计算排版
            if (settings.getBackgroundMode() == 2
                    || background == null || background.isRecycled())
            {
                // Background mode 2 or no usable bitmap gives a solid fill; drawARGB uses alpha
                // 255, so any alpha in the colour is ignored.
                canvas.drawARGB(255, Color.red(backgroundColor),
                        Color.green(backgroundColor), Color.blue(backgroundColor));
            } else
            { 
		            	 // The bitmap is stretched over the whole canvas, with the same
		            	 // copy-then-fallback as the full-screen strip.
		            	 try {
			 		            canvas.drawBitmap(background.copy(background.getConfig(), false), 
			 		                    new Rect(0, 0, background.getWidth(), background.getHeight()),
			 		                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			 		        } catch (Throwable e) {
		            		 Logger.error(e);
		            		 canvas.drawBitmap(background, 
		            		 	new Rect(0, 0, background.getWidth(), background.getHeight()),
			 		                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null); 
		            	 }
       
            }
            drawLines(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 宽
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without a bound from the parent (UNSPECIFIED), the view asks for 500px wide and 80dp
        // high; AT_MOST and EXACTLY both take the given size.
        int wValue = 500;
        if (wSpecMode == MeasureSpec.AT_MOST
                || wSpecMode == MeasureSpec.EXACTLY)
        {
            wValue = wSpecSize;
        }
        // 高
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int hDefaultValue = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
                        .getDisplayMetrics());
        int hValue = hDefaultValue;
        if (hSpecMode == MeasureSpec.AT_MOST
                || hSpecMode == MeasureSpec.EXACTLY)
        {
            hValue = hSpecSize;
        }
        setMeasuredDimension(wValue, hValue);
    }

}
