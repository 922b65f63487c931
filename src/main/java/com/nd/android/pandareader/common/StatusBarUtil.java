package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;

import com.nd.android.pandareader.ApplicationInit;

/** The height of the status bar in pixels. */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** The system's status bar height. */
    public static int getStatusBarHeight() {
        Resources resources = ApplicationInit.appContext != null ? ApplicationInit.appContext.getResources() : Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The status bar height over the screen: where its visible window starts (0 when full
     * screen), or the system's height while the window is not laid out yet.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height() > 0 ? frame.top : getStatusBarHeight();
    }
}
