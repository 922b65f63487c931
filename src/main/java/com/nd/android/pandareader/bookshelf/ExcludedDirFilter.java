/*
 * Accepts an existing directory unless its absolute path starts with any entry of the
 * bookShelfFilter resource array, each entry resolved through BookFileUtils.resolvePath on every
 * check.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.res.Resources;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.io.FileFilter;

final class ExcludedDirFilter implements FileFilter {

    private String[] excludedPaths;

    public ExcludedDirFilter() {
        Resources res = ApplicationInit.appContext.getResources();
        excludedPaths = res.getStringArray(R.array.bookShelfFilter);
    }

    public final boolean accept(File file) {
        boolean accepted =
                file != null && file.exists() && file.isDirectory();
        if (accepted) {
            for (String excluded : excludedPaths) {
                // The test is a plain string prefix, so an entry /x/ab also excludes /x/abc.
                if (file.getAbsolutePath().startsWith(BookFileUtils.resolvePath(excluded))) {
                    accepted = false;
                    break;
                }
            }
        }
        return accepted;
    }
}
