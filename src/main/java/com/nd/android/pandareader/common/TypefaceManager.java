package com.nd.android.pandareader.common;

/** Told when a long piece of work (such as loading a page of typefaces) begins and when it ends. */
public interface TypefaceManager {

    void onBegin();

    void onEnd();
}
