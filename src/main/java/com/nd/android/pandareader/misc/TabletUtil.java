package com.nd.android.pandareader.misc;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.browser.compressfile.CompressFile;

import java.util.ArrayList;

/** Whether the app runs on a tablet: a screen at least 600dp wide on its shortest side. */
public final class TabletUtil {

    private TabletUtil() {
    }

    public static boolean isTablet() {
        Resources resources = ApplicationInit.appContext != null ? ApplicationInit.appContext.getResources() : Resources.getSystem();
        Configuration configuration = resources.getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    /** Told, on the main thread, how opening an entry of an archive went. */
    public interface CompressedFileCallback {
        /** entries: the archive's entry names; index: the entry opened; extractedPath: its copy. */
        void onOpened(ArrayList<String> entries, int index, String extractedPath);

        void onFailed();
    }

    /**
     * Opens the archive (ZIP or RAR) off the main thread and copies the entry called entryName,
     * or the first entry when none is named, to the temp folder.
     */
    public static void openCompressedFile(final Activity activity, final String path, final String entryName,
            final CompressedFileCallback callback) {
        new Thread("OpenCompressedFile") {
            @Override
            public void run() {
                CompressFile archive = ArchiveUtils.getArchive(path);
                ArrayList<String> entries = archive == null ? null : archive.getEntryNames();
                int index = -1;
                String extracted = null;
                if (entries != null && !entries.isEmpty()) {
                    index = TextUtils.isEmpty(entryName) ? 0 : entries.indexOf(entryName);
                    extracted = index < 0 ? null : archive.extractEntry(entries.get(index), index);
                }
                final ArrayList<String> names = entries;
                final int opened = index;
                final String copy = extracted;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (copy == null) {
                            callback.onFailed();
                        } else {
                            callback.onOpened(names, opened, copy);
                        }
                    }
                });
            }
        }.start();
    }
}
