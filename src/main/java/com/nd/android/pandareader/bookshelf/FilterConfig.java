package com.nd.android.pandareader.bookshelf;

import java.io.File;
import java.util.Locale;

/**
 * Decides what the shelf lists: folders named in excludeFolders are hidden, folders named in
 * includeFolders are hidden but their contents shown in their place, other folders are shown,
 * and files are shown when their extension is one of fileTypes. Names compare without case;
 * hidden files (a leading dot) are never shown.
 */
public class FilterConfig {
    private final String[] excludeFolders;
    private final String[] includeFolders;
    private final String[] fileTypes;

    public FilterConfig(String[] excludeFolders, String[] includeFolders, String[] fileTypes) {
        this.excludeFolders = excludeFolders == null ? new String[0] : excludeFolders;
        this.includeFolders = includeFolders == null ? new String[0] : includeFolders;
        this.fileTypes = fileTypes == null ? new String[0] : fileTypes;
    }

    public DisplayResult classify(File file) {
        if (file == null || file.getName().startsWith(".")) {
            return DisplayResult.NoDisplay;
        }
        String name = file.getName();
        if (file.isDirectory()) {
            if (contains(excludeFolders, name)) {
                return DisplayResult.NoDisplay;
            }
            if (contains(includeFolders, name)) {
                return DisplayResult.NoDisplayButInclude;
            }
            return DisplayResult.NeedDisplay;
        }
        String lowerName = name.toLowerCase(Locale.ENGLISH);
        for (String type : fileTypes) {
            if (lowerName.endsWith(type.toLowerCase(Locale.ENGLISH))) {
                return DisplayResult.NeedDisplay;
            }
        }
        return DisplayResult.NoDisplay;
    }

    private static boolean contains(String[] names, String name) {
        for (String entry : names) {
            if (entry.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
