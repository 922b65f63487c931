package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;

import com.nd.android.pandareader.ApplicationInit;

/** The height of the status bar in pixels. */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * The status bar height over the screen on top (as below; a window without a status bar above
     * it has none), the system's while no screen is up.
     */
    public static int getStatusBarHeight() {
        Activity top = ActivityStack.getActivity(0);
        return top != null ? getStatusBarHeight(top) : getSystemStatusBarHeight();
    }

    private static int getSystemStatusBarHeight() {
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
        return frame.height() > 0 ? frame.top : getSystemStatusBarHeight();
    }
}
