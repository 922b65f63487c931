/*
 * Supplies a gallery with one image view per drawable in the array it was given, each sized to the
 * shared static thumbnail width and height and scaled to fit inside.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The page thumbnails of the jump panel's gallery, thumbWidth x thumbHeight each; a page without
 * a picture shows empty.
 */
final class ThumbAdapter extends BaseAdapter {
    static int thumbWidth = 80;
    static int thumbHeight = 110;

    private final Context context;
    private final Drawable[] thumbnails;

    ThumbAdapter(Context context, Drawable[] thumbnails) {
        this.context = context;
        // A null array becomes an empty one, so getCount returns 0 and the gallery shows nothing
        // instead of failing.
        this.thumbnails = thumbnails == null ? new Drawable[0] : thumbnails;
    }

    @Override
    public final int getCount() {
        return thumbnails.length;
    }

    @Override
    public final Object getItem(int position) {
        return thumbnails[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; its size, scale type and picture
        // are set again, since it may have shown another position.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageDrawable(thumbnails[position]);
        return view;
    }
}
