/*
 * Accepts regular .txt files whose names start with either help prefix, except the one whose name
 * equals the last path segment of the kept file, so a listing with it yields only the files to
 * delete.
 */
package com.nd.android.pandareader.misc.help;

import java.io.File;
import java.io.FileFilter;

final class OldHelpFileFilter implements FileFilter {

    private final String keepFileName;

    OldHelpFileFilter(String name) {
        keepFileName = name;
    }

    @Override
    public final boolean accept(File pathname) {
        String name = pathname.getName();
        // Only the part after the last '/' is compared, so a full path can be given as the kept
        // name.
        boolean newFile = name
                .equals(keepFileName.substring(keepFileName
                        .lastIndexOf('/') + 1));
        return pathname.isFile()
                && (name.startsWith(HelpFiles.helpFilePrefix)
                || name.startsWith(HelpFiles.helpFileTitle))
                && name.endsWith(".txt")
                && (!newFile);
    }
}
