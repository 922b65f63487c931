/*
 * Accepts directories and files whose non-empty name neither starts with the prefix nor equals
 * "info"; hasDownloadedFiles treats any accepted entry as downloaded content.
 */
package com.nd.android.pandareader.zone.chapter;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

final class DownloadFileFilter
    implements FileFilter
{
	private final String prefix;
	
    DownloadFileFilter(String pre)
    {
        prefix = pre;
    }

    @Override
    public final boolean accept(File file)
    {
        String s = file.getName();
        return !TextUtils.isEmpty(s) && (file.isDirectory() || !s.startsWith(prefix) && !s.equals("info"));
    }
}
