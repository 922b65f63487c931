package com.nd.android.pandareader.common;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

/**
 * The reader's display mode: full screen (no status bar) or not, and the bars that show with the
 * reader's menu. The listener is told whenever the full-screen state changes, since the text area
 * changes size with it.
 */
public final class DialogHelper {

    private final Activity activity;

    private DialogHelperListener listener;

    private View[] views = new View[0];

    private Boolean fullScreen;

    private DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public static DialogHelper create(Activity activity) {
        return new DialogHelper(activity);
    }

    public void setListener(DialogHelperListener listener) {
        this.listener = listener;
    }

    /** The bars shown together with the menu. */
    public void setViews(View[] views) {
        this.views = views == null ? new View[0] : views;
    }

    /** Sets the window full screen or not. */
    public void setFullScreen(boolean full) {
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (fullScreen == null || fullScreen != full) {
            fullScreen = full;
            if (listener != null) {
                listener.onDisplayChanged(full);
            }
        }
    }

    /** The menu opens: its bars show, and so does the status bar. */
    public void show(boolean full) {
        setVisible(true, false);
        if (full) {
            setFullScreen(false);
        }
    }

    /** The menu closes: its bars go, and the full-screen setting applies again. */
    public void hide(boolean full) {
        apply(full, false);
    }

    /** Hides the menu's bars (fading with {@code animate}) and applies the full-screen setting. */
    public void apply(boolean full, boolean animate) {
        setVisible(false, animate);
        setFullScreen(full);
    }

    private void setVisible(boolean visible, boolean animate) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (animate) {
                AlphaAnimation fade = visible ? new AlphaAnimation(0F, 1F) : new AlphaAnimation(1F, 0F);
                fade.setDuration(200L);
                view.startAnimation(fade);
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
