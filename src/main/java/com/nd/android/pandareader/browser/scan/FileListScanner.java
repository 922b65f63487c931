/*
 * Prepares a scan of one directory with a lower-cased keyword and a SupportedFileFilter built from
 * it. start() puts the directory's immediate entries into the files list and starts a ScanThread
 * given this scanner; cancel() sets the cancelled flag.
 */
package com.nd.android.pandareader.browser.scan;

import android.content.Context;

import com.nd.android.pandareader.misc.filefilter.SupportedFileFilter;

import java.io.File;
import java.util.ArrayList;

public final class FileListScanner {
    private File directory = null;
    private String keyword = null;
    ScanListener listener = null;
    ArrayList files = new ArrayList();
    boolean cancelled = false;
    SupportedFileFilter fileFilter = null;

    /**
     * The keyword must be non-null, because it is lower-cased here before the filter is built.
     */
    public FileListScanner(File dir, String str, ScanListener scanListener, Context context) {
        this.directory = dir;
        this.keyword = str;
        this.keyword = this.keyword.toLowerCase();
        this.listener = scanListener;
        this.fileFilter = new SupportedFileFilter(this.keyword, context);
    }

    public final void start() {
        // listFiles returns null for a missing or unreadable directory. The list then stays empty,
        // but the thread still starts.
        File[] listed = this.directory.listFiles();
        if (listed != null) {
            for (File obj : listed) {
                this.files.add(obj);
            }
        }
        new ScanThread(this).start();
    }

    public final void cancel() {
        // Only sets the flag; the thread is not interrupted.
        this.cancelled = true;
    }
}
