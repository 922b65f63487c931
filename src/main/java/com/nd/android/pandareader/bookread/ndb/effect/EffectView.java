package com.nd.android.pandareader.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Plays a page-turn effect over the reader: each frame draws the effect at the time passed, and
 * when the turn is done (or finishEffect cuts it short) the listener is told and the view hides.
 * While it plays it takes every touch; a tap finishes it.
 */
public class EffectView extends View {
    static final long DURATION = 450L;

    private PageEffect effect;
    private EffectListener listener;
    private long startTime;
    private boolean gloss = true;

    public EffectView(Context context) {
        super(context);
    }

    public void setGloss(boolean gloss) {
        this.gloss = gloss;
    }

    /** Passes the mode on to the effect playing. */
    public void setMode(int mode) {
        if (effect != null) {
            effect.setMode(mode);
        }
    }

    /**
     * Starts the effect (type 0 is no effect); false when it cannot play, and nothing is
     * started then.
     */
    public boolean start(int type, PageEffect pageEffect, EffectListener effectListener) {
        if (type == 0 || pageEffect == null || pageEffect.currentPage == null
                || pageEffect.getTargetPage() == null) {
            return false;
        }
        effect = pageEffect;
        effect.setGloss(gloss);
        listener = effectListener;
        startTime = SystemClock.uptimeMillis();
        invalidate();
        return true;
    }

    public boolean isRunning() {
        return effect != null;
    }

    /** Ends the effect at once. */
    public void finishEffect() {
        PageEffect finished = effect;
        if (finished == null) {
            return;
        }
        effect = null;
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onEffectEnd(finished);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (effect == null) {
            return;
        }
        float progress = (SystemClock.uptimeMillis() - startTime) / (float) DURATION;
        effect.clipToPages(canvas);
        if (progress >= 1f) {
            effect.draw(canvas, 1f);
            post(new FinishRunnable(this));
            return;
        }
        effect.draw(canvas, progress);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (effect == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finishEffect();
        }
        return true;
    }
}
