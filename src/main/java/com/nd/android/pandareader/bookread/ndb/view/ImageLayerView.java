/*
 * Shows one picture fitted and centred in the layer. The picture comes from a PictureBlock or from
 * any PageContent whose data is a Drawable.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PictureBlock;

/**
 * The picture layer: a picture of the page (PictureBlock) fitted into the page area.
 */
public class ImageLayerView extends BaseLayerView {
    private final ImageView imageView;

    public ImageLayerView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void showContent(PageContent content) {
        // Anything else, including null content, ends with a null drawable, which clears the
        // picture shown before.
        Drawable drawable = null;
        if (content instanceof PictureBlock) {
            drawable = ((PictureBlock) content).getDrawable();
        } else if (content != null && content.getData() instanceof Drawable) {
            drawable = (Drawable) content.getData();
        }
        imageView.setImageDrawable(drawable);
    }

    @Override
    public View getContentView() {
        // Zoom steps from BaseLayerView scale this image view about its centre.
        return imageView;
    }
}
