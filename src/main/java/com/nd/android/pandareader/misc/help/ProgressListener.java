/*
 * Callbacks that report when a copy starts and how far it has got.
 */
package com.nd.android.pandareader.misc.help;

public interface ProgressListener {

    void onStart();

    void onProgress(long copyLength);
}
