/*
 * Accepts only regular files whose lower-cased name ViewerActivity.matchesEndings matches against
 * the text or HTML ending arrays. Directories and other non-file entries are always rejected, and
 * every file that fails the ending check is rejected too.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.io.FileFilter;

final class TextFileFilter
    implements FileFilter
{
    final ViewerActivity activity;

    TextFileFilter(ViewerActivity viewerActivity)
    {
        activity = viewerActivity;
    }

    @Override
    public final boolean accept(File file)
    {
        if(file.isFile())
        {
            String name = file.getName().toLowerCase();
            ViewerActivity viewerActivity=activity;
            if(ViewerActivity.matchesEndings(name, new int[]{R.array.fileEndingText, R.array.fileEndingHTML}))
                return true;
        }
        return false;
    }
}
