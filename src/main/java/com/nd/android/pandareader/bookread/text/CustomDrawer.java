package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The reader's comment drawer: a SlidingDrawer that takes its open, close and scroll listeners
 * through one addListener call each.
 */
public class CustomDrawer extends SlidingDrawer {
    public CustomDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addListener(OnDrawerOpenListener listener) {
        setOnDrawerOpenListener(listener);
    }

    public void addListener(OnDrawerCloseListener listener) {
        setOnDrawerCloseListener(listener);
    }

    public void addListener(OnDrawerScrollListener listener) {
        setOnDrawerScrollListener(listener);
    }
}
