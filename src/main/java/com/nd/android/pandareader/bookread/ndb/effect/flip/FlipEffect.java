package com.nd.android.pandareader.bookread.ndb.effect.flip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.nd.android.pandareader.bookread.ndb.effect.PageEffect;

/**
 * The page flips like a card around its vertical middle: in the first half the current page
 * narrows to nothing, in the second the page turned to widens back to full size.
 */
public class FlipEffect extends PageEffect {
    private final Matrix matrix = new Matrix();

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap page = progress < 0.5f ? currentPage : getTargetPage();
        float scale = Math.abs(1f - 2f * progress);
        canvas.drawColor(0xFF000000);
        matrix.setScale(Math.max(scale, 0.001f), 1f, page.getWidth() / 2f, 0);
        matrix.postTranslate((width - page.getWidth()) / 2f, top);
        canvas.drawBitmap(page, matrix, paint);
    }
}
