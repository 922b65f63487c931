/*
 * Single-line text view that shows its text centered, cut with "..." when too wide, or scrolls it
 * leftward as a marquee. While scrolling, each onDraw advances scrollOffset by SCROLL_STEP and
 * invalidates again, so the draw loop itself drives the animation. A copy of the text's start is
 * appended after ten spaces so each pass wraps without a jump. When autoScroll is on, attaching
 * posts message 1010 after startDelay, and detaching resets state and drops that message through
 * restartScroll.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.skin.SkinManager;

/**
 * 跑马灯文字
 */
public class MarqueeTextView extends View {


    private String text;
    private String ellipsizedText;
    private String scrollText;
    private String trailingText;

    private boolean autoScroll;
    boolean scrolling;

    // 跑马灯停止标志
    boolean stopped;
    //跑马灯重启标志
    boolean restarting;
    /**
     * Below 0 loops without limit; 0 never scrolls; a positive value stops scrolling once
     * loopCount reaches it.
     */
    private int maxLoops = -1;
    long loopCount;

    /**
     * When positive, the pass scrolls this much further, plus one extra gap, while trailingText is
     * shown; the wrap then clears both.
     */
    private float pendingWidth;

    private static final float TEXT_SIZE = AppUtils.spToPx(16);
    private static final float SCROLL_STEP = AppUtils.dipToPx(0.5f);

    private long startDelay;
    private float textOffsetY;
    float scrollOffset;
    /**
     * Width of ten spaces, the same gap placed between the text and its appended copy.
     */
    private float spaceWidth;
    private float textWidth;

    private Paint paint;
    private Handler scrollHandler;

    public MarqueeTextView(Context context) {
        super(context);
        scrollHandler = new ScrollHandler(this);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollHandler = new ScrollHandler(this);
        init();
    }

    private int getContentWidth() {

        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void init() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(SkinManager.getPaletteColor("common_text"));
        spaceWidth = paint.measureText("          ");
    }

    /**
     * Cached after the first call. If the text does not fit, characters are added while their
     * width plus "..." fits: with width 100, dots 15 and 20 px characters, the fifth would reach
     * 115, so four characters plus "..." are kept. If even the first character overflows, only it
     * is kept, without dots.
     */
    private String getEllipsizedText() {
        if (!TextUtils.isEmpty(ellipsizedText)) {
            return ellipsizedText;
        }

        float effectWidth = getContentWidth();
        if (effectWidth >= textWidth) {
            ellipsizedText = text;
            return ellipsizedText;
        }
        float dotsWidth = paint.measureText("...");
        float measuredTextWidth = 0.0f;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            float charWidth = paint.measureText(text, i, i + 1);
            if (measuredTextWidth + dotsWidth + charWidth > effectWidth) {
                if (i > 0) {
                    ellipsizedText = text.substring(0, i) + "...";
                } else {
                    ellipsizedText = text.substring(0, 1);
                }
                break;
            }
            measuredTextWidth += charWidth;
        }
        return ellipsizedText;
    }

    /**
     * 获取滚动时附加的文本内容
     */
    private String getScrollText() {

        boolean trailing = false;
        if (!TextUtils.isEmpty(trailingText)) {
            trailing = true;
        }

        // The cached text is reused unless trailingText is set and not yet part of it.
        if (!TextUtils.isEmpty(scrollText) && (!trailing || scrollText.contains(trailingText))) {
            return scrollText;
        }

        scrollText = trailing ? "          " + trailingText : "";

        int effectWidth = getContentWidth();
        float measuredTextWidth = 0.0f;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            float charWidth = paint.measureText(text, i, i + 1);
            // Takes characters up to and including the first that overflows the content width, or
            // the whole text once the last character is reached; index 0 alone never ends the
            // loop.
            if (measuredTextWidth + charWidth > effectWidth || i >= length - 1) {
                if (i > 0) {
                    scrollText = scrollText + "          " + text.substring(0, i + 1);
                    break;
                }
                continue;
            }
            measuredTextWidth += charWidth;
        }

        return scrollText;
    }

    public final void restartScroll() {
        scrolling = false;
        restarting = false;

        scrollOffset = getStartOffset();
        // Stopped resets the count to 0; otherwise a count of 0 becomes 1 and any other count is
        // kept.
        loopCount = stopped ? 0 : loopCount == 0 ? 1L : loopCount;
        if (scrollHandler.hasMessages(1010)) {
            scrollHandler.removeMessages(1010);
        }
        invalidate();
    }

    public final boolean isScrollable() {
        // True only while the offset lies below the start offset.
        return scrollOffset < getStartOffset();
    }

    public final float getStartOffset() {
        float effectWidth = getContentWidth();
        // Text wider than the content starts at 0; narrower text gets a negative offset that
        // centers it: content 300, text 200 gives -50, drawing 50 px right of the padding.
        if (effectWidth < textWidth) {
            return 0.0f;
        } else {
            return (textWidth - effectWidth) / 2.0f;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            if (scrollHandler.hasMessages(1010)) {
                scrollHandler.removeMessages(1010);
            }
            scrollHandler.sendEmptyMessageDelayed(1010, startDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the scrolling flags, resets the offset and drops any pending message 1010.
        restartScroll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            int width = getWidth();
            int height = getHeight();
            int effectWidth = getContentWidth();
            // Clipping to the padding box hides the parts of the text scrolled outside it.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());

            String effectText = text;

            //需要滚动
            if (scrolling && (textWidth > effectWidth || pendingWidth > 0) && (maxLoops < 0 || maxLoops > 0 && loopCount < maxLoops)) {
                if (!restarting) {
                    // The offset at which the appended copy has moved to where the text began, so
                    // resetting there looks continuous.
                    float targetWidth = (pendingWidth > 0 ? spaceWidth : 0) + (spaceWidth + (getStartOffset() + textWidth + pendingWidth));
                    if (scrollOffset > targetWidth + SCROLL_STEP) {
                        if (pendingWidth > 0) {
                            trailingText = "";
                            pendingWidth = 0.0f;
                            // restartScroll clears scrolling, so a pass with pending width ends
                            // the marquee after it.
                            restartScroll();
                            invalidate();
                        }
                        scrollOffset = getStartOffset();
                        loopCount++;
                    } else {
                        scrollOffset += SCROLL_STEP;
                    }
                    effectText += getScrollText();
                    // Requests the next frame; with restarting set, the offset stays frozen and no
                    // frame is requested.
                    invalidate();
                }
            } else {
                scrollOffset = getStartOffset();
                effectText = getEllipsizedText();
                // Only when the text overflows, so the start offset is 0: subtracting half the
                // leftover width centers the ellipsized text.
                if (effectWidth < textWidth) {
                    float measuredTextWidth = paint.measureText(effectText);
                    scrollOffset -= (effectWidth - measuredTextWidth) / 2.0f;
                }
            }
            // The vertical center adjusted by textOffsetY and raised by 2 dp gives the baseline.
            canvas.drawText(effectText, getPaddingLeft() - scrollOffset, (height + textOffsetY) / 2.0f
                    - AppUtils.dipToPx(2.0f), paint);
        }
    }
}
