package com.nd.android.pandareader.browser.iconifiedText;

import android.graphics.drawable.Drawable;

/** A list row's text with the icon shown before it. */
public final class IconifiedText {

    private final String text;

    private final Drawable icon;

    public IconifiedText(String text, Drawable icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }
}
