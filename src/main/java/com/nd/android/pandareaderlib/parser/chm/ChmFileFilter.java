package com.nd.android.pandareaderlib.parser.chm;

/**
 * Chooses which files inside a CHM book are taken, by their path.
 */
public abstract class ChmFileFilter {
    public abstract boolean accept(String resourceFilePath);
}
