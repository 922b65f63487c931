/*
 * Caches the last CompressFile that ArchiveUtils.getArchive opened, together with its path, so
 * repeated requests for the same archive reuse one object instead of reopening it.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareaderlib.util.Logger;

final class CompressFileHolder
{
    final ViewerActivity activity;
    private CompressFile compressFile;
    private String compressFilePath;

    CompressFileHolder(ViewerActivity viewerActivity)
    {
        activity = viewerActivity;
        compressFile = null;
        compressFilePath = "";
    }

    public final CompressFile getCompressFile(String path)
    {
        // Reopens when the path is empty, differs from the cached path, or nothing is cached yet.
        // For example, asking for "a.zip" twice opens it once, and a later "b.zip" replaces the
        // cache. An empty path never hits the cache, although the initial cached path is also "".
        if(path.length() == 0 || !compressFilePath.equals(path) || compressFile == null)
        {
            compressFile = ArchiveUtils.getArchive(path);
            compressFilePath = path;
        } else
        {
            Logger.debug((new StringBuilder("get CompressFile")).append(path).toString());
        }
        return compressFile;
    }
}
