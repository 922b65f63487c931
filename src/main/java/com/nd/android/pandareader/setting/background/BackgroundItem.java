/*
 * Serializable value object for one background choice: either an asset image with a full path and
 * a thumbnail path (TYPE_IMAGE) or a packed ARGB colour (TYPE_COLOR). Because it is Serializable
 * it can travel in an intent extra, which is how BackgroundViewer receives it.
 */
package com.nd.android.pandareader.setting.background;

import android.graphics.Color;

import java.io.Serializable;

public final class BackgroundItem implements Serializable{
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_COLOR = 2;
    /**
     * type stays 0, matching neither constant, until setType is called.
     */
    private int type;
    private String path;
    private int color;
    private int id;
    private String thumbPath;

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getId() {
        return id;
    }

    public final int getColor() {
        return color;
    }

	public final void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public final String getThumbPath() {
		return thumbPath;
	}

	/**
	 * Colour of sample text on this background: black on light colours and on the bundled images,
	 * white on dark colours.
	 */
	public final int getTextColor() {
		// The weights 299, 587 and 114 add up to 1000, so 128000 means a weighted channel average
		// of 128; preset red rgb(205, 1, 1) gives 61295 + 587 + 114 = 61996 and gets white, while
		// grey rgb(153, 153, 153) gives 153000 and gets black.
		if (type == TYPE_COLOR && Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000) {
			return Color.WHITE;
		}
		return Color.BLACK;
	}
}
