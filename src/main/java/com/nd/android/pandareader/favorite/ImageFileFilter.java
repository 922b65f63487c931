package com.nd.android.pandareader.favorite;

import java.io.File;
import java.io.FileFilter;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The image files of a folder (endings of fileEndingImage), for the image viewer's list.
 */
final class ImageFileFilter implements FileFilter {
    private final BaseFragment page;

    ImageFileFilter(BaseFragment page) {
        this.page = page;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && AppUtils.hasFileEnding(file.getName(), R.array.fileEndingImage);
    }
}
