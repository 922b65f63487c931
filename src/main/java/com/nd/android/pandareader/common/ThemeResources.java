/*
 * Finds day or night variants of resources by adding the prefix "dn_day_" or "dn_night_" to a name
 * and looking it up in the app package, with fallbacks supplied by the caller. applySeekBarTheme
 * uses these lookups to replace a SeekBar's track and thumb for the requested theme and to fix the
 * track height. BrightnessController calls these helpers when it themes its panel.
 */
package com.nd.android.pandareader.common;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

public final class ThemeResources {
    /**
     * For example, ("color", "tv_percent_text", 0, false) looks up the color
     * dn_night_tv_percent_text. getIdentifier returns 0 when no such resource exists, and defId is
     * returned instead.
     */
    public static int getThemeResourceId(String resType, String resName, int defId, boolean isDay) {
        int value;
        String name;
        name = new StringBuilder(String.valueOf(isDay ? "dn_day_" : "dn_night_")).append(resName).toString();
        value = ApplicationInit.appContext
                .getResources()
                .getIdentifier(name, resType,
                        ApplicationInit.appContext.getPackageName());
        if (value == 0) {
            value = defId;
        }
        return value;
    }

    public static int getThemeColor(String name, boolean isDay) {
        // Gives 0 when the name is empty or no themed color exists; as an ARGB value, 0 is fully
        // transparent.
        int value = 0;
        if (!TextUtils.isEmpty(name)) {
            int id = getThemeResourceId("color", name, 0, isDay);
            if (id != 0) {
                value = ApplicationInit.appContext.getResources().getColor(id);
            }
        }
        return value;
    }

    public static Drawable getThemeDrawable(String name, int defId, boolean isDay) {
        Drawable value = null;
        if (!TextUtils.isEmpty(name)) {
            // Passes 0 as the default, so defId is used only in the branch below. The result is
            // null when the name is empty or both resources are missing.
            int id = getThemeResourceId("drawable", name, 0, isDay);
            if (id != 0) {
                value = ApplicationInit.appContext.getResources().getDrawable(id);
            } else if (defId != 0) {
                value = ApplicationInit.appContext.getResources().getDrawable(defId);
            }
        }
        return value;
    }

    public static void applySeekBarTheme(SeekBar seekBar, boolean isDay) {
        if (seekBar == null) {
            return;
        }
        // Padding is captured before the drawables are replaced and written back at the end, so
        // the replacement leaves the original padding in place.
        Rect rect = new Rect(seekBar.getPaddingLeft(), seekBar.getPaddingTop(), seekBar
                .getPaddingRight(), seekBar.getPaddingBottom());
        Drawable drawable1 = seekBar.getProgressDrawable();
        Rect rect1 = drawable1.getBounds();
        Drawable drawable2 = getThemeDrawable("seekbar_style", R.drawable.seekbar_style, isDay);
        // The new track takes the old track's bounds so it draws in the same area until the next
        // layout.
        drawable2.setBounds(rect1.left, rect1.top, rect1.right, rect1.bottom);
        seekBar.setProgressDrawable(drawable2);
        // The thumb size comes from the image info of the same resolved resource that the thumb
        // drawable is loaded from.
        int id = getThemeResourceId("drawable", "seekbar_thumb", R.drawable.seekbar_thumb, isDay);
        ImageInfo info = DrawableUtil.getImageInfo(id);
        Drawable thumb = getThemeDrawable("seekbar_thumb", R.drawable.seekbar_thumb, isDay);
        thumb.setBounds(0, 0, info.width, info.height);
        seekBar.setThumb(thumb);
        seekBar.setThumbOffset((int) ApplicationInit.appContext.getResources().getDimension(
                R.dimen.seekbar_thumb_offset));
        // AppUtils.setFieldValue writes the same value to the SeekBar's mMinHeight and mMaxHeight,
        // fixing the track height to seekbar_height.
        int h = (int) ApplicationInit.appContext.getResources().getDimension(R.dimen.seekbar_height);
        AppUtils.setFieldValue(seekBar, "mMinHeight", h);
        AppUtils.setFieldValue(seekBar, "mMaxHeight", h);
        seekBar.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        AppUtils.invalidateSeekBar(seekBar);
        seekBar.requestLayout();
        seekBar.invalidate();
    }
}
