/*
 * Accepts exactly the files the shared FilterConfig classifies as NeedDisplay.
 */
package com.nd.android.pandareader.bookshelf;

import java.io.File;
import java.io.FileFilter;

final class DisplayFilter implements FileFilter {
    private final FilterConfig config;

    DisplayFilter(FilterConfig config) {
        this.config = config;
    }

    public final boolean accept(File file) {
        return DisplayResult.NeedDisplay == config.classify(file);
    }
}
