/*
 * Runs a scan on its own thread, using the scanner's file list as the work queue and reporting
 * each match to the scanner's listener.
 */
package com.nd.android.pandareader.browser.scan;

import java.io.File;
import java.util.ArrayList;

/**
 * Walks the scanner's folders breadth first: folders are opened, files the filter accepts are
 * collected. Stops early when the scanner is cancelled.
 */
final class ScanThread extends Thread {
    private final FileListScanner scanner;

    ScanThread(FileListScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        ArrayList found = new ArrayList();
        // The scanner's own list serves as the queue: children of each folder are appended to it,
        // so it grows while the index walks it, which gives breadth-first order.
        ArrayList pending = scanner.files;
        int i = 0;
        while (i < pending.size() && !scanner.cancelled) {
            File file = (File) pending.get(i++);
            if (file.isDirectory()) {
                // listFiles returns null for a folder that cannot be read; such a folder is
                // skipped.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        pending.add(child);
                    }
                }
            } else if (scanner.fileFilter.accept(file)) {
                found.add(file);
                if (scanner.listener != null) {
                    scanner.listener.onFound(file);
                }
            }
        }
        // Cancellation is checked again so that a scan stopped midway reports no result.
        if (!scanner.cancelled && scanner.listener != null) {
            scanner.listener.onFinished(found);
        }
    }
}
