/*
 * Interface with no members.
 */
package com.nd.android.pandareader.chapterdownload;

public interface Marker {
}
