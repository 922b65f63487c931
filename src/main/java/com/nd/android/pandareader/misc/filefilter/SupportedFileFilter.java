/*
 * Decides whether a file belongs in a listing by checking both its name and its ending. The base
 * name must contain the filter text, ignoring case, and the name must end with an entry from one
 * of six string-array resources. accept runs the name test first, then calls hasEnding for each
 * group, which reads that array from the context's resources on every call.
 */
package com.nd.android.pandareader.misc.filefilter;

import android.content.Context;

import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

public final class SupportedFileFilter {
    private String nameFilter;
    private Context context;

    public SupportedFileFilter(String filter, Context context) {
        nameFilter = filter;
        this.context = context;
    }

    /**
     * Returns true if name ends with any entry of the array with this resource id, and false for a
     * null name; entries are compared as stored, so only lower-case entries can match the
     * lower-cased name.
     */
    private boolean hasEnding(String name, int id) {
        boolean result = false;
        if (name != null) {
            String[] ends = context.getResources().getStringArray(id);
            for (String end : ends) {
                if (name.toLowerCase().endsWith(end)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean accept(File file) {
        String path = file.getPath();
        // The leading slash is kept, so "/sdcard/books/a.txt" gives "/a.txt".
        String name = path.substring(path.lastIndexOf("/"));
        // With the slash at position 0, index > 0 holds whenever the name has a dot; for "/a.txt"
        // the base name becomes "/a".
        int index = name.lastIndexOf('.');
        // the filter text is matched against the name without extension
        String baseName = index > 0 ? name.substring(0, index) : name;
        // the scanner lower-cases the filter text, so the name is compared in lower case too
        if (!baseName.toLowerCase().contains(nameFilter.toLowerCase()))
            return false;
        String lower = name.toLowerCase();
        // The first matching group ends the check, so later arrays are not loaded.
        return hasEnding(lower, R.array.fileEndingHTML) ||
                hasEnding(lower, R.array.fileEndingImage) ||
                hasEnding(lower, R.array.fileEndingNDB) ||
                hasEnding(lower, R.array.fileEndingNDZ) ||
                hasEnding(lower, R.array.fileEndingText) ||
                hasEnding(lower, R.array.fileEndingPackage);
    }
}
