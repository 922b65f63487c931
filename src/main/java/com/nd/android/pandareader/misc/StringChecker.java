package com.nd.android.pandareader.misc;

import android.graphics.Color;
import android.text.TextUtils;

/** Checks and conversions of numbers held in text (parameters, attributes, settings files). */
public final class StringChecker {

    private StringChecker() {
    }

    /** Whether the text is an integer: an optional minus sign and decimal digits only. */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int start = text.charAt(0) == '-' ? 1 : 0;
        if (start == text.length()) {
            return false;
        }
        for (int i = start; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The decimal (or "0x" hexadecimal) integer in the text, 0 when there is none. */
    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    /** The decimal (or "0x" hexadecimal) integer in the text, the default when there is none. */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String s = text.trim();
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return (int) Long.parseLong(s.substring(2), 16);
            }
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A colour written as "#RRGGBB"/"#AARRGGBB", as "0x" hexadecimal or as a decimal int; black
     * when unreadable.
     */
    public static int parseColor(String text) {
        if (text == null) {
            return Color.BLACK;
        }
        String s = text.trim();
        try {
            if (s.startsWith("#")) {
                return Color.parseColor(s);
            }
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return (int) Long.parseLong(s.substring(2), 16);
            }
            return (int) Long.parseLong(s);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
