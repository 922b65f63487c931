/*
 * Pairs an integer value with its key and its owning theme; only the value can be read here.
 */
package com.nd.android.pandareader.misc.skin;

public final class ThemeAttribute {

    private int value;
    private String key;
    final Theme theme;

    public ThemeAttribute(Theme theme, String key, int value) {
        this.theme = theme;
        this.key = key;
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
