/*
 * Accepts a CHM archive entry only when its path ends with one of the extensions in the HTML or
 * image file-ending resource arrays, and rejects every other entry.
 */
package com.nd.android.pandareader.bookread.chm.index;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.chm.ChmFileFilter;

/**
 * CHM资源文件筛选
 */
final class ChmResourceFilter extends ChmFileFilter {
    @Override
    public final boolean accept(String resourceFilePath) {
        if ( AppUtils.hasFileEnding(resourceFilePath, R.array.fileEndingHTML) ) {
            return true;
        } else if ( AppUtils.hasFileEnding(resourceFilePath, R.array.fileEndingImage) ) {
            return true;
        }
        return false;
    }
}
