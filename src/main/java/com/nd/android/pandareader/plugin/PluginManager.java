/*
 * Gives a plug-in's state from its type and name alone, as an int constant, using the same file
 * and package checks as PlugInUtils.isInstalled.
 */
package com.nd.android.pandareader.plugin;

import android.content.pm.PackageManager;

import com.nd.android.pandareader.ApplicationInit;

import java.io.File;

/** Whether a plug-in can be used: type 1 is a native library in the plug-in folder, type 3 an installed package. */
public final class PluginManager {

    public static final int STATE_MISSING = 0;

    public static final int STATE_INSTALLED = 2;

    private PluginManager() {
    }

    public static int getPluginState(int type, String name) {
        boolean installed;
        switch (type) {
        case 1:
            installed = new File(PlugInUtils.libraryDir + System.mapLibraryName(name)).exists();
            break;
        case 3:
            try {
                // getPackageInfo throws NameNotFoundException for an unknown package, which counts
                // as missing.
                ApplicationInit.appContext.getPackageManager().getPackageInfo(name, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            break;
        default:
            installed = false;
            break;
        }
        // Only these two values are returned; any type other than 1 or 3 gives STATE_MISSING.
        return installed ? STATE_INSTALLED : STATE_MISSING;
    }
}
