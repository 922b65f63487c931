/*
 * Rejects any file whose absolute path ends with one of the suffixes in the bookShelfFilter string
 * array resource, and accepts every other file.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.io.FileFilter;

final class BookShelfFileFilter
    implements FileFilter
{


    @Override
    public final boolean accept(File file)
    {
        // The array is read from resources again on every call; if it is empty, every file is
        // accepted.
        String as[] = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter);
        for(int i = 0; i < as.length; i++)
        {
            if(!file.getAbsolutePath().endsWith(as[i]))
            	continue;
            return false;
        
        }
        return true;
    }
}
