/*
 * Builds a scrolling column from the parts of a ComposeLayer. Each PictureBlock becomes an
 * ImageView, each CompressedText becomes a TextView, and any other kind of part is skipped.
 * BaseLayerView.load resets the zoom and then calls showContent, which rebuilds the column from
 * scratch every time. Zooming scales the whole column, because getContentView returns the scroll
 * view. Picture taps go to a second listener, separate from the page listener that hears
 * PAGE_TAPPED.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.parser.ndb.item.CompressedText;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PictureBlock;
import com.nd.android.pandareaderlib.parser.ndb.layer.ComposeLayer;

/**
 * The composed layer: the pictures and texts of a ComposeLayer one under the other. A tapped
 * picture is handed to the layer listener (as its PageContent) so the reader can open it alone.
 */
public class ComposeLayerView extends BaseLayerView {
    private final ScrollView scrollView;
    private final LinearLayout parts;
    /**
     * Gets the tapped PictureBlock itself, not an Integer code, so the reader can open that
     * picture alone; when it is null, picture taps are dropped.
     */
    private PageListener layerListener;

    public ComposeLayerView(Context context) {
        super(context);
        scrollView = new ScrollView(context);
        parts = new LinearLayout(context);
        parts.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(parts);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayerListener(PageListener listener) {
        layerListener = listener;
    }

    @Override
    protected void showContent(PageContent content) {
        // Clearing first keeps the parts of the previous layer from piling up under the new ones,
        // and scrolling to the top starts every layer at its first part.
        parts.removeAllViews();
        scrollView.scrollTo(0, 0);
        // Content that is not a ComposeLayer, including null, leaves the column empty.
        if (!(content instanceof ComposeLayer)) {
            return;
        }
        // Eight density-independent pixels turned into pixels, for example 16 px at density 2.0.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // The part is final so each click listener reports its own block rather than the last one
        // in the loop.
        for (final PageContent part : ((ComposeLayer) content).getParts()) {
            if (part instanceof PictureBlock) {
                Drawable drawable = ((PictureBlock) part).getDrawable();
                ImageView image = new ImageView(getContext());
                // With full width and wrapped height, adjusting the bounds keeps the picture's
                // aspect ratio, so a tall picture gets a tall row.
                image.setAdjustViewBounds(true);
                image.setImageDrawable(drawable);
                image.setPadding(padding, padding, padding, padding);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (layerListener != null) {
                            layerListener.onSuccess(part);
                        }
                    }
                });
                parts.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else if (part instanceof CompressedText) {
                TextView text = new TextView(getContext());
                text.setText(((CompressedText) part).getText());
                text.setPadding(padding, padding, padding, padding);
                parts.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public View getContentView() {
        return scrollView;
    }
}
