package com.nd.android.pandareader.bookread.ndb.effect.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nd.android.pandareader.bookread.ndb.effect.PageEffect;

/**
 * The turning page curls over along a vertical fold moving from its free edge to the other side:
 * the part before the fold stays flat, the part beyond lies folded back over it (its back shown
 * mirrored and faded), and the page underneath shows past the flap. With gloss a shade runs along
 * the fold.
 */
public class CurlEffect extends PageEffect {
    private final Paint shadePaint = new Paint();
    private final Paint backPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CurlEffect() {
        backPaint.setAlpha(160);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        // the fold runs away from the edge the turn starts at
        float fold = mode == MODE_LEFT_EDGE ? width * progress : width * (1f - progress);
        if (direction == DIRECTION_PREVIOUS) {
            drawTurn(canvas, previousPage, currentPage, fold);
        } else {
            drawTurn(canvas, currentPage, nextPage, fold);
        }
    }

    /** The turning page lies flat left of the fold; its flap, as wide as half the rest, lies back. */
    private void drawTurn(Canvas canvas, Bitmap turning, Bitmap under, float fold) {
        int pageHeight = turning.getHeight();
        canvas.drawBitmap(under, 0, top, paint);
        canvas.save();
        canvas.clipRect(0, top, fold, top + pageHeight);
        canvas.drawBitmap(turning, 0, top, paint);
        canvas.restore();

        float flap = (width - fold) / 2f;
        if (flap <= 0 || fold <= 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(fold - flap, top, fold, top + pageHeight);
        Matrix mirror = new Matrix();
        mirror.setScale(-1, 1);
        mirror.postTranslate(2 * fold, top);
        canvas.drawBitmap(turning, mirror, backPaint);
        canvas.restore();
        if (gloss) {
            shadePaint.setShader(new LinearGradient(fold - flap, 0, fold, 0, 0x00000000, 0x60000000,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(fold - flap, top, fold, top + pageHeight, shadePaint);
        }
    }
}
