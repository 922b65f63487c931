/*
 * Holds the process-wide shelf-guide flag. It compares the app's version string with the one saved
 * under code_guide in the SYSTEM_SETTING preferences, and reports a change until markShown saves
 * the current version. getInstance creates the single instance with double-checked locking, and
 * the comparison runs once, in the constructor.
 */
package com.nd.android.pandareader.common.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

public final class ShelfGuidePrefs {

    private static ShelfGuidePrefs instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean shelfCodeQuit;
    private boolean shelfCodeShown;
    private boolean versionChanged;

    private ShelfGuidePrefs() {
        this.shelfCodeQuit = false;
        this.shelfCodeShown = true;
        this.shelfCodeShown = getPreferences().getBoolean("shelf_code_is_show", true);
        this.shelfCodeQuit = getPreferences().getBoolean("shelf_code_is_quit", false);
        // Example: on a first run nothing is stored, so the saved value is the empty default. It
        // differs from the version string, and versionChanged becomes true.
        boolean oldVersion = ApplicationInit.appContext.getString(R.string.version).equals(
                getPreferences().getString("code_guide", ""));
        this.versionChanged = !oldVersion;
    }

    public static ShelfGuidePrefs getInstance() {
        if (instance == null) {
            synchronized (ShelfGuidePrefs.class) {
                if (instance == null) {
                    instance = new ShelfGuidePrefs();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        if (this.preferences == null) {
            // Loaded lazily.
            this.preferences = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    public final void markShown() {
        // Clearing the cached flag makes needsGuide return false from now on, without rereading
        // preferences.
        versionChanged = false;
        // The editor is created once and reused by later calls.
        if (this.editor == null) {
            this.editor = getPreferences().edit();
        }
        this.editor.putString("code_guide", ApplicationInit.appContext.getString(R.string.version));
        this.editor.commit();
    }

    public final boolean needsGuide() {
        return this.versionChanged;
    }
}
