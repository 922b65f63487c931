/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads;

/**
 * A banner size in dp. b BANNER 320x50, c IAB_MRECT 300x250, d IAB_BANNER 468x60, e
 * IAB_LEADERBOARD 728x90, f IAB_WIDE_SKYSCRAPER 160x600; a size with width 0 fills the width
 * (smart banner).
 */
public class AdSize {
    public static final AdSize b = new AdSize(320, 50);
    public static final AdSize c = new AdSize(300, 250);
    public static final AdSize d = new AdSize(468, 60);
    public static final AdSize e = new AdSize(728, 90);
    public static final AdSize f = new AdSize(160, 600);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** One of the standard sizes. */
    public boolean c() {
        return this.equals(b) || this.equals(c) || this.equals(d) || this.equals(e) || this.equals(f);
    }

    /** Fills the width (smart banner). */
    public boolean d() {
        return width == 0;
    }

    /** The largest of the candidates that fits in this size, or null. */
    public AdSize a(AdSize[] candidates) {
        AdSize best = null;
        for (AdSize s : candidates) {
            if (s.width <= width && s.height <= height
                    && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdSize && ((AdSize) o).width == width && ((AdSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
