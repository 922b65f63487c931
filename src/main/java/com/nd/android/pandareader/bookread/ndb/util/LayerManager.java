package com.nd.android.pandareader.bookread.ndb.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of the magazine reader in one container: a base layer (the thumbnails or the whole
 * page), shown by making it visible, and the layers opened over it (content objects, the ad),
 * kept in the order they were shown. The top layer is the last one shown, or the base when none
 * is open; hideTop closes only opened layers, never the base.
 */
public final class LayerManager {
    private final ViewGroup container;
    private final List<View> layers = new ArrayList<View>();
    private final List<View> opened = new ArrayList<View>();

    public LayerManager(ViewGroup container) {
        this.container = container;
    }

    /** Puts the layers into the container, the first one lowest. */
    public void setLayers(View... views) {
        for (View view : views) {
            layers.add(view);
            if (view.getParent() == null) {
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
            }
        }
    }

    public void hideAll() {
        for (View view : layers) {
            view.setVisibility(View.GONE);
        }
        opened.clear();
    }

    /** Opens a layer over the others. */
    public void show(View view) {
        opened.remove(view);
        opened.add(view);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
    }

    /** Closes the layer opened last; the base stays. */
    public void hideTop() {
        if (!opened.isEmpty()) {
            opened.remove(opened.size() - 1).setVisibility(View.GONE);
        }
    }

    /** Lays the opened layers over the base again, in their order. */
    public void refresh() {
        for (View view : opened) {
            view.bringToFront();
        }
        container.requestLayout();
        container.invalidate();
    }

    /** The layer on top: the one opened last, else the visible base; null when nothing shows. */
    public View getTopView() {
        if (!opened.isEmpty()) {
            return opened.get(opened.size() - 1);
        }
        for (View view : layers) {
            if (view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    /** True when one of the views is the top layer. */
    public boolean isShowing(View... views) {
        View top = getTopView();
        for (View view : views) {
            if (view != null && view == top) {
                return true;
            }
        }
        return false;
    }

    /** The layers showing: the base plus those opened over it. */
    public int getCount() {
        int base = 0;
        for (View view : layers) {
            if (view.getVisibility() == View.VISIBLE && !opened.contains(view)) {
                base = 1;
                break;
            }
        }
        return base + opened.size();
    }
}
