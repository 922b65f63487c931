package com.nd.android.pandareader.bookread.text.textpanel;

import android.graphics.Paint;

import java.util.HashMap;

/**
 * Places the chars of a text one by one on lines of a given width: each char gets the x of its
 * left edge, and x starts again at 0 on every new line.
 */
public class CharLayout {
	/** The x of a char that was not placed. */
	public static final float NO_POSITION = -1f;

	/** Char widths by paint text size and char, shared by all layouts. */
	private static final HashMap<String, Float> widthCache = new HashMap<String, Float>();

	private final Paint paint;
	private final float width;
	private final int charSpacing;
	private float penX;
	private int line;

	public CharLayout(Paint paint, float width, int charSpacing) {
		this.paint = paint;
		this.width = width;
		this.charSpacing = charSpacing;
	}

	public static void clearCache() {
		synchronized (widthCache) {
			widthCache.clear();
		}
	}

	public final void reset() {
		penX = 0;
		line = 0;
	}

	private float charWidth(char c) {
		String key = paint.getTextSize() + ":" + c;
		synchronized (widthCache) {
			Float w = widthCache.get(key);
			if (w == null) {
				w = paint.measureText(String.valueOf(c));
				widthCache.put(key, w);
			}
			return w;
		}
	}

	/**
	 * Positions from index start on. lines receives the line number of every placed char; a '\n'
	 * ends the line and is not placed.
	 */
	public final float[] computePositions(StringBuffer text, int[] lines, int start) {
		float[] pos = new float[text.length()];
		for (int i = 0; i < start && i < pos.length; i++) {
			pos[i] = NO_POSITION;
		}
		for (int i = start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				pos[i] = NO_POSITION;
				penX = 0;
				line++;
				continue;
			}
			float w = charWidth(c);
			if (penX > 0 && penX + w > width) {
				penX = 0;
				line++;
			}
			pos[i] = penX;
			if (lines != null && i < lines.length) {
				lines[i] = line;
			}
			penX += w + charSpacing;
		}
		return pos;
	}
}
