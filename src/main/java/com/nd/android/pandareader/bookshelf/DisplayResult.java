package com.nd.android.pandareader.bookshelf;

/**
 * How the shelf treats a file or folder: show it, hide it, or hide the folder and show what it
 * holds in its place.
 */
public enum DisplayResult {
    NeedDisplay,
    NoDisplay,
    NoDisplayButInclude
}
