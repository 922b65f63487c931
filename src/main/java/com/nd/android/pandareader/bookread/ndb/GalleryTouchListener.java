package com.nd.android.pandareader.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * When a fling of the gallery is let go, the seek bar and label catch up with the page it stops
 * on. The gallery still handles the touch itself.
 */
final class GalleryTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;
    private final Gallery gallery;
    private final GallerySelectListener selectListener;

    GalleryTouchListener(MagazineActivity activity, Gallery gallery, GallerySelectListener selectListener) {
        this.activity = activity;
        this.gallery = gallery;
        this.selectListener = selectListener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && gallery.getSelectedItemPosition() >= 0) {
            selectListener.onItemSelected(gallery, gallery.getSelectedView(), gallery.getSelectedItemPosition(),
                    gallery.getSelectedItemId());
        }
        return false;
    }
}
