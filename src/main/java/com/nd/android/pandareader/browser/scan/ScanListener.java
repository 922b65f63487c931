package com.nd.android.pandareader.browser.scan;

import java.io.File;
import java.util.ArrayList;

/**
 * Told by FileListScanner of each matching file as it is found and of the whole result at the
 * end (not told when the scan was cancelled).
 */
public interface ScanListener {
    void onFound(File file);

    void onFinished(ArrayList files);
}
