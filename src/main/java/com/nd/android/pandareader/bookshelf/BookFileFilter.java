/*
 * Accepts a file when its lowercased name ends with any entry of the list_file resource array,
 * which is read once when the filter is built.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.res.Resources;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.io.FileFilter;

final class BookFileFilter implements FileFilter {

    private String[] extensions;

    BookFileFilter() {
        Resources res = ApplicationInit.appContext.getResources();
        extensions = res.getStringArray(R.array.list_file);
    }

    public final boolean accept(File file) {
        boolean accepted = false;
        for (String ext : extensions) {
            // Only the file name is lowercased, so an array entry holding capitals never matches.
            if (file.getName().toLowerCase().endsWith(ext)) {
                accepted = true;
                break;
            }
        }
        return accepted;
    }
}
