package com.nd.android.pandareader;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Switches of the shelf in this build, read from the resources (values/bools_fcore.xml).
 */
public final class AppFeatures {

    private static AppFeatures instance;

    private final boolean guideEnabled;

    private final boolean appBooksFirst;

    private AppFeatures() {
        guideEnabled = ApplicationInit.appContext.getResources().getBoolean(R.bool.shelf_guide_enabled);
        appBooksFirst = ApplicationInit.appContext.getResources().getBoolean(R.bool.app_books_first);
    }

    public static synchronized AppFeatures getInstance() {
        if (instance == null) {
            instance = new AppFeatures();
        }
        return instance;
    }

    /** Whether the shelf guide is offered on the first start. */
    public boolean isEnabled() {
        return guideEnabled;
    }

    /** Whether the books named after the app stay in front of the sorted shelf. */
    public boolean showAppBooksFirst() {
        return appBooksFirst;
    }
}
