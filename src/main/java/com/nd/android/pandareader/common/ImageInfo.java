package com.nd.android.pandareader.common;

/** A size in pixels: of an image, a drawable resource or an avatar slot. */
public final class ImageInfo {

    public int width;

    public int height;

    public ImageInfo() {
    }

    public ImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
