/*
 * Holds one picture of a page record: its size, a list of clickable regions parsed as PageAction
 * items, and the position of the encoded image bytes in the reader. parse reads the header and the
 * regions, records the offset and size, and then either skips the image bytes or decodes them
 * through loadData. Each decode seeks to the saved offset first, so the drawable can be rebuilt
 * after recycle. loadDrawable returns a fresh decode at a requested size without caching it.
 * getScaledRegions maps the regions onto a view of any size.
 */
package com.nd.android.pandareaderlib.parser.ndb.item;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareaderlib.io.DataReader;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureBlock extends PageContent {
    private Drawable drawable = null;
    private int dataSize;

    /**
     * Filled by parse in file order; getRegions hands out this list itself, not a copy.
     */
    private final List regions = new ArrayList();

    // Fits the picture into the view keeping its aspect ratio and maps the regions onto it.
    public final List getScaledRegions(int viewWidth, int viewHeight) {
        List scaledRegions = new ArrayList();
        short oldWidth = this.width;
        short oldHeight = this.height;
        Rect pictureRect = new Rect(0, 0, this.width, this.height);
        Rect viewRect = new Rect(0, 0, viewWidth, viewHeight);
        int newLeft = 0;
        int newTop = 0;
        int width = viewRect.width();
        int height = viewRect.height();
        // Example: a 200x100 picture in a 400x400 view gives widthScale 2 and scaleFactor 4.
        // newTop becomes (400 - 100*2)/2 = 100, the rect is (0,100,400,300), scaleFactor1 is
        // 200/400 = 0.5, and a region at x 20 lands at 40.
        float widthScale = width * 1.0F / pictureRect.width();
        float scaleFactor = height * 1.0F / pictureRect.height();
        // The smaller of the two scales decides the fit, and the picture is centred along the
        // other axis.
        if (widthScale >= scaleFactor) {
            newLeft = (int) ((width - pictureRect.width()
                    * scaleFactor) / 2.0F);
            width -= newLeft;
        } else {
            newTop = (int) ((height - pictureRect.height()
                    * widthScale) / 2.0F);
            height -= newTop;
        }
        Rect r = new Rect(newLeft, newTop, width, height);
        r.offset(viewRect.left, viewRect.top);
        // Picture pixels per view pixel, taken from the fitted width; dividing region coordinates
        // by it converts them to view pixels before the fitted corner is added.
        float scaleFactor1 = this.width * 1.0F / r.width();
        int left = r.left;
        int top = r.top;

        for (int i = 0; i < this.regions.size(); i++) {
            PageAction region = (PageAction) this.regions.get(i);
            Rect newR = new Rect();
            newR.left = (int) (left + region.getX() / scaleFactor1);
            newR.top = (int) (top + region.getY() / scaleFactor1);
            newR.right = (newR.left + (int) (region.getWidth() / scaleFactor1));
            newR.bottom = (newR.top + (int) (region.getHeight() / scaleFactor1));
            scaledRegions.add(newR);
        }
        return scaledRegions;
    }

    @Override
    public final void clear() {
        super.clear();

    }

    @Override
    public final boolean loadData(DataReader file) {
        if (this.drawable == null) {
            this.drawable = decodeDrawable(file, -1, -1);
            // A failed decode leaves drawable null, so a later call tries again.
            if (this.drawable == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean parse(DataReader file, int version,
            boolean excludeContentData) throws IOException {
        // Height is read before width, and both come before the region count.
        int h = file.readShort();
        int l = file.readShort();
        int count = file.readShort();

        for (int i = 0; i < count; i++) {
            PageAction region = new PageAction();
            region.parse(file, version, excludeContentData);
            this.regions.add(region);
        }

        // Number of encoded image bytes, which start right after this field.
        int sz = file.readInt();

        long addr = file.getPosition();
        this.width = (short) l;
        this.height = (short) h;
        this.dataSize = sz;

        this.offset = (int) addr;

        // With excludeContentData the image bytes are stepped over, and the drawable stays null
        // until getDrawable or loadData.
        if (excludeContentData) {
            file.skip(this.dataSize);
            return true;
        }
        return loadData(file);
    }

    private Drawable decodeDrawable(DataReader file, int width, int height) {
        Drawable d = null;
        try {
            // Any Throwable thrown while decoding, errors included, is logged and turns into a
            // null result.
            file.seek((long) this.offset);
            d = createDrawable(file, this.dataSize, this.format, width, height);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return d;
    }

    /**
     * Decodes a new drawable on each call and does not store it, so the copy cached by getDrawable
     * is left unchanged.
     */
    public final Drawable loadDrawable(DataReader view, int requiredWidth, int requiredHeight) {
        Drawable image = decodeDrawable(view, requiredWidth, requiredHeight);
        return image;
    }

    @Override
    public final void recycle() {
        super.recycle();

        this.drawable = null;
    }

    @Override
    public final void skip(DataReader file)
            throws IOException {
        // Steps over height and width, lets each region skip itself, then reads the data size and
        // skips that many bytes, updating dataSize on the way.
        file.skip(4);
        short regionCount = file.readShort();

        for (int i = 0; i < regionCount; i++) {
            PageAction region = new PageAction();
            region.skip(file);
        }

        this.dataSize = file.readInt();
        file.skip(this.dataSize);
    }

    public final List getRegions() {
        return this.regions;
    }

    public final Drawable getDrawable() {
        // Decodes on first use through the inherited load; an IOException is logged and null is
        // returned.
        if (this.drawable == null) {
            try {
                load(this.source != null ? this.source : MobileKeyProvider.getInstance().getReader());
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return this.drawable;
    }
}
