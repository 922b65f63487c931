/*
 * Holds a key and an integer value; only the value can be read back.
 */
package com.nd.android.pandareader.misc.skin;

public final class ThemeValue {

    private int value;
    private String key;

    public ThemeValue(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
