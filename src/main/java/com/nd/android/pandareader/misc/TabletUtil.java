package com.nd.android.pandareader.misc;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.nd.android.pandareader.ApplicationInit;

/** Whether the app runs on a tablet: a screen at least 600dp wide on its shortest side. */
public final class TabletUtil {

    private TabletUtil() {
    }

    public static boolean isTablet() {
        Resources resources = ApplicationInit.appContext != null ? ApplicationInit.appContext.getResources() : Resources.getSystem();
        Configuration configuration = resources.getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
