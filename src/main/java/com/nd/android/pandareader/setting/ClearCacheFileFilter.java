/*
 * Decides which files a cache-clearing pass may take. It first spares the book at mailAppFilePath
 * or filePath and that book's NDE files in the same directory. It then picks one rule by which
 * entry of suffixs the third constructor argument ends with. While working out the book's parent
 * directory, it briefly writes the static ClearCacheActivity.cacheRootDir field and then sets it
 * back to null.
 */
package com.nd.android.pandareader.setting;

import android.text.TextUtils;

import com.nd.android.pandareader.bookread.session.ReaderSession;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;

import java.io.File;
import java.io.FileFilter;

final class ClearCacheFileFilter
    implements FileFilter
{

    /**
     * accept reads suffixs[0] on every call and reaches index 4 only when no earlier suffix
     * matches, so the array needs five entries to cover every rule.
     */
    ClearCacheFileFilter(String s, String s1, String s2, String as[])
    {
        mailAppFilePath = s;
        filePath = s1;
        mailAppXmlPath = s2;
        suffixs = as;
    }

    private final String suffixs[];
	private final String mailAppXmlPath;
	private final String filePath;
	private final String mailAppFilePath;

    @Override
    public final boolean accept(File file)
    {
   
        // The flag stays false when the path matches none of the five suffixes, so the file is
        // rejected.
        boolean flag = false;
        // The book file itself is never taken. Doubled slashes in filePath are collapsed first,
        // because java.io.File normalizes separators and getAbsolutePath would otherwise never
        // equal it.
        if(!TextUtils.isEmpty(mailAppFilePath) && mailAppFilePath.equals(file.getAbsolutePath()) || !TextUtils.isEmpty(filePath) && filePath.replace("//", "/").equals(file.getAbsolutePath()))
        {
            return false;
        }
        // Only an existing regular file, and only when a book path was given, is checked against
        // the book's siblings. For example, with book /sd/a.txt, the file /sd/a.NDE2 in the same
        // directory is spared.
        if(file.exists() && file.isFile() && (!TextUtils.isEmpty(mailAppFilePath) || !TextUtils.isEmpty(filePath)))
        {
            String parent = null;
            if(!TextUtils.isEmpty(mailAppFilePath))
            {
                // mailAppFilePath wins over filePath. The static field is only borrowed to get the
                // parent directory, and is cleared again straight away.
                ClearCacheActivity.cacheRootDir = new File(mailAppFilePath);
                parent = ClearCacheActivity.cacheRootDir.getParent();
                ClearCacheActivity.cacheRootDir = null;
            } else
            if(!TextUtils.isEmpty(filePath))
            {
                ClearCacheActivity.cacheRootDir = new File(filePath.replace("//", "/"));
                parent = ClearCacheActivity.cacheRootDir.getParent();
                ClearCacheActivity.cacheRootDir = null;
            }
            // Keep the book's own NDE files next to it
            if(!TextUtils.isEmpty(parent) && parent.equals(file.getParent()) && (file.getName().equals("NDE") || !TextUtils.isEmpty(mailAppFilePath) && file.getAbsolutePath().startsWith(mailAppFilePath.replace(".txt", ".NDE")) || !TextUtils.isEmpty(filePath) && file.getAbsolutePath().startsWith(filePath.replace("//", "/").replace(".txt", ".NDE"))))
                return false;
        }
        // With the first suffix, everything is taken except .apk and .so files (checked without
        // regard to case) and the colorscheme, magazineAd and backup directories.
        if(mailAppXmlPath.endsWith(suffixs[0]))
        {
            if(!file.isDirectory() || !file.getAbsolutePath().endsWith("/colorscheme") && !file.getAbsolutePath().endsWith("/magazineAd") && !file.getAbsolutePath().endsWith("/backup"))
            {
                if(file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".apk"))
                {
                    flag = false;
                } else
                if(file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".so"))
                {
                    flag = false;
                } else
                {
                    flag = true;
                }
            } else
            {
                flag = false;
            }
        } else
        if(mailAppXmlPath.endsWith(suffixs[1]))
        {
        	// A file is kept when either its book key, made from its name, or its absolute path
        	// appears in ClearCacheActivity.cachedPaths.
        	String filename = FirstRunChecker.toBookKey(file.getName());
            flag = ClearCacheActivity.cachedPaths.get(filename) == null && ClearCacheActivity.cachedPaths.get(file.getAbsolutePath()) == null;
        } else
        if(mailAppXmlPath.endsWith(suffixs[2]))
        {
            // Every file is taken except one named default.jpg.
            flag = !file.getAbsolutePath().endsWith("/default.jpg");
        } else
        if(mailAppXmlPath.endsWith(suffixs[3]))
        {
            flag = true;
        } else
        if(mailAppXmlPath.endsWith(suffixs[4]))
        {
            // Every file is rejected only while the book open in the reader session has a path
            // equal to mailAppXmlPath; otherwise every file is taken.
            ReaderSession readersession = ReaderSession.getInstance();
            if(!readersession.isReading() || readersession.getCurrentBook() == null || TextUtils.isEmpty(readersession.getCurrentBook().getPath()) || !readersession.getCurrentBook().getPath().equals(mailAppXmlPath))
                flag = true;
            else
                flag = false;
        }
        return flag;
    }
}
