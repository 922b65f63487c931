package com.nd.android.pandareader.bookshelf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A book cover: the picture, and whether it is the book's own cover (loaded) rather than the
 * default one drawn in its place.
 */
public class BitmapCoverDrawable extends DrawableWrapper {
	private final boolean loaded;

	public BitmapCoverDrawable(Drawable cover, boolean loaded) {
		super(cover);
		this.loaded = loaded;
	}

	public final boolean isLoaded() {
		return loaded;
	}
}
