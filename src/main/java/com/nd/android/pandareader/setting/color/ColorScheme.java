package com.nd.android.pandareader.setting.color;

import java.io.Serializable;

/**
 * A bundled colour scheme as the gallery shows it: its name, preview image (an asset path) and
 * text colour.
 */
public final class ColorScheme implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String imagePath;
	private int textColor;

	public ColorScheme(String name, String imagePath, int textColor) {
		this.name = name;
		this.imagePath = imagePath;
		this.textColor = textColor;
	}

	public final String getName() {
		return name;
	}

	public final String getImagePath() {
		return imagePath;
	}

	public final int getTextColor() {
		return textColor;
	}
}
