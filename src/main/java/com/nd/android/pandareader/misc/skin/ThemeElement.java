/*
 * Describes one element of a theme group: a position, a bounds rectangle, text, a tag and an extra
 * string, with a final link to its owning group. The text can be set but has no getter here.
 */
package com.nd.android.pandareader.misc.skin;

import android.graphics.Rect;

public final class ThemeElement {
    private int position;
    private Rect bounds;
    private String text;
    private String tag;
    private String extra;
    final ThemeGroup group;

    public ThemeElement(ThemeGroup group) {
        this.group = group;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int i) {
        position = i;
    }

    /**
     * Stores the given Rect reference itself, so later changes to that Rect show through
     * getBounds.
     */
    public final void setBounds(Rect rect) {
        bounds = rect;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String s) {
        tag = s;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String s) {
        extra = s;
    }

    public final Rect getBounds() {
        return bounds;
    }
}
