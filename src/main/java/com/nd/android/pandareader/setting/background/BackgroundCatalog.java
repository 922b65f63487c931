/*
 * Builds the fixed list of reading backgrounds: first the bundled images under the TextBackImage/
 * asset folder, then one item per preset colour, each tagged with its type. It also reports a page
 * count for the picker. With the defaults, images fill indices 0 to 11 and colours fill 12 to 23.
 */
package com.nd.android.pandareader.setting.background;

import android.graphics.Color;

public final class BackgroundCatalog {
    /**
     * The preset colours are listed in rising order of their red channel; the length of this table
     * sets how many colour items follow the images.
     */
    private static final int[] presetColors = {
    		Color.rgb(0, 0, 0)
            , Color.rgb(17, 37, 186)
            , Color.rgb(20, 71, 100)
            , Color.rgb(22, 143, 219)
            , Color.rgb(51, 0, 0)
            , Color.rgb(82, 116, 32)
            , Color.rgb(112, 186, 6)
            , Color.rgb(127, 26, 242)
            , Color.rgb(153, 153, 153)
            , Color.rgb(205, 1, 1)
            , Color.rgb(209, 26, 203)
            , Color.rgb(255, 255, 255)
    };
    private String assetDir = "TextBackImage/";
    private int pageCount = 5;
    private int imageCount = 12;
    private int itemCount = 12 + presetColors.length;

    public final BackgroundItem[] loadItems() {
    	// With 12 images and 12 preset colours the array holds 24 items.
    	itemCount = imageCount + presetColors.length;
        BackgroundItem[] backgrounds = new BackgroundItem[itemCount];
        // Image folders are numbered from 1, so folder i lands at index i - 1; for i = 3 the paths
        // are TextBackImage/3/image.jpg and TextBackImage/3/thumb.jpg.
        for (int i = 1; i <= imageCount; ++i) {
            backgrounds[i - 1] = new BackgroundItem();
            try {
                String path = assetDir + i + "/image.jpg";
                String thumbPath = assetDir + i + "/thumb.jpg";
                backgrounds[i - 1].setPath(path);
                backgrounds[i - 1].setThumbPath(thumbPath);
                backgrounds[i - 1].setType(BackgroundItem.TYPE_IMAGE);
            } catch (Exception localException) {
            }
        }
        for (int i = 0; i < presetColors.length; ++i){
        	// Colour items start right after the images: colour 0 goes to index 12 when imageCount
        	// is 12.
        	backgrounds[ i + imageCount ] = new BackgroundItem();
        	backgrounds[ i + imageCount ].setColor(presetColors[i]);
        	backgrounds[ i + imageCount ].setType(BackgroundItem.TYPE_COLOR);
        }
        return backgrounds;
    }
    /**
     * The page count is a fixed 5 and is not derived from itemCount.
     */
    public final int getPageCount(){
    	return pageCount;
    }
}
