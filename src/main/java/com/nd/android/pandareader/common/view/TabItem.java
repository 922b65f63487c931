package com.nd.android.pandareader.common.view;

/**
 * One tab of a {@link TabGroup}: its title, or its icon when it has no title, and how it is laid
 * out (the group fills in its default when none is given).
 */
public final class TabItem {

    public String title;

    public int iconRes;

    public TabLayoutParams layoutParams;

    public TabItem(String title) {
        this(title, 0);
    }

    public TabItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
