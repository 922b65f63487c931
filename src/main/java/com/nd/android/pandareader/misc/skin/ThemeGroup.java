/*
 * Keeps theme elements in an ordered list under a kind, a name and a label, with a final link to
 * the owning theme.
 */
package com.nd.android.pandareader.misc.skin;

import java.util.ArrayList;
import java.util.List;

public final class ThemeGroup {
    final Theme theme;
    private String kind;
    private String name;
    private String label;
    private List elements;

    public ThemeGroup(Theme theme) {
        elements = new ArrayList();
        this.theme = theme;
    }

    public final String getKind() {
        return kind;
    }

    /**
     * A null element is ignored; i must be between 0 and the list size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public final void addElementAt(int i, ThemeElement themeElement) {
        if (themeElement != null) {
            elements.add(i, themeElement);
        }
    }

    public final void addElement(ThemeElement element) {
        if (element != null) {
            elements.add(element);
        }
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getLabel() {
        return label;
    }

    public final void setKind(String s) {
        kind = s;
    }

    /**
     * Returns the live list, so changes made by callers alter this group's elements.
     */
    public final List getElements() {
        return elements;
    }

    public final void setLabel(String s) {
        label = s;
    }
}
