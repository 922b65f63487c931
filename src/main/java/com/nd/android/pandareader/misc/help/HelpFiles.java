/*
 * Locates, prepares and opens the versioned readme text. Its file name joins the prefix "readme",
 * the version string resource, the default locale's language code and ".txt". checkHelpFile
 * removes every other readme-style .txt file from both storage roots and then copies the bundled
 * asset to the given path if that path is missing, and openHelpText shows a path in the text
 * viewer.
 */
package com.nd.android.pandareader.misc.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.util.Locale;

public final class HelpFiles {

    private static String helpFileSuffix = ".txt";

    /**
     * A second name prefix, besides helpFilePrefix, that marks a .txt file as a help file to clean
     * up.
     */
    static String helpFileTitle = "Readme";

    /**
     * Example: with version "3.0" and language "en" this gives root + "/readme_3.0_en.txt".
     */
    public static String getHelpFilePath(Context context) {
        return BookFileUtils.getRootPath() + "/" + helpFilePrefix + "_"
                + context.getString(R.string.version)
                + "_" + Locale.getDefault().getLanguage()
                + helpFileSuffix;
    }

    /**
     * Passes the path as the "absolutePath" extra and starts TextViewerActivity from the given
     * context.
     */
    public static void openHelpText(Context context, String path) {
        Intent startIntent = new Intent(context, TextViewerActivity.class);
        Bundle b = new Bundle();
        b.putString("absolutePath", path);
        startIntent.putExtras(b);
        context.startActivity(startIntent);
    }

    public static boolean checkHelpFile(String absolutePath, Context context) {
        boolean result = false;
        // filename and targetFile are parallel: index 0 is the secondary root and index 1 is the
        // primary, so each directory keeps only its own current help file name.
        String[] filename = new String[]{
                BookFileUtils.secondaryRoot + BookFileUtils.getSecondaryDirName() + "/",
                BookFileUtils.primaryRoot + BookFileUtils.getPrimaryDirName() + "/"
        };
        String[] targetFile = new String[]{
                BookFileUtils.secondaryRoot + BookFileUtils.getSecondaryDirName() + "/" + helpFilePrefix + "_"
                        + context.getString(R.string.version)
                        + "_" + Locale.getDefault().getLanguage() + helpFileSuffix,
                BookFileUtils.primaryRoot + BookFileUtils.getPrimaryDirName() + "/" + helpFilePrefix + "_"
                        + context.getString(R.string.version)
                        + "_" + Locale.getDefault().getLanguage() + helpFileSuffix
        };
        for (int i = 0; i < filename.length; i++) {
            File f = new File(filename[i]);
            String s = targetFile[i];
            OldHelpFileFilter filter = new OldHelpFileFilter(s);
            // listFiles returns null when the directory is missing or unreadable, and the check
            // below then skips it.
            File[] files = f.listFiles(filter);
            if (files != null) {
                for (int j = 0; j < files.length; j++) {
                    Log.i("HELP", "delete:" + files[j].getName());
                    files[j].delete();
                }
            }
        }
        try {
            File helpFile = new File(absolutePath);
            if (!helpFile.exists()) {
                // The same asset, readme_ch.txt, is copied whatever language appears in the path.
                FileDeleter.copyAsset(context, "readme_ch.txt", absolutePath);
            }
            // Reached whether the file already existed or was just copied; an exception while
            // copying leaves result false.
            result = true;
        } catch (Exception e) {
            Log.d("HLEPFILEUTIL", "[checkHelpFile]", e);
        }
        return result;
    }


    /**
     * Declared after the methods, but it is still set during class initialization, before any of
     * them runs.
     */
    static String helpFilePrefix = "readme";

}
