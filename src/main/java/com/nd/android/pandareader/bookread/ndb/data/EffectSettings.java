package com.nd.android.pandareader.bookread.ndb.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The magazine reader's display settings, kept in preferences: the page-turn effect (0 none,
 * 1 curl, 4 flip) and its gloss, the page mode, full screen and left/right turning, thumbnail
 * animation and shadow, and whether the title bar and toolbar show. Each setter stores at once,
 * so a new EffectSettings sees what the settings screen changed.
 */
public final class EffectSettings {
    private static final String PREFS = "magazine_effect";

    private final SharedPreferences prefs;

    public EffectSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getEffectType() {
        return prefs.getInt("effect_type", 0);
    }

    public void setEffectType(int effectType) {
        prefs.edit().putInt("effect_type", effectType).commit();
    }

    public boolean getGloss() {
        return prefs.getBoolean("gloss", true);
    }

    /** 0 one page after another, 1 the whole page at once. */
    public int getPageMode() {
        return prefs.getInt("page_mode", 0);
    }

    public boolean isFullScreen() {
        return prefs.getBoolean("full_screen", false);
    }

    public boolean isLeftRight() {
        return prefs.getBoolean("left_right", true);
    }

    public boolean isAnimationEnabled() {
        return prefs.getBoolean("animation", true);
    }

    public boolean isShadowEnabled() {
        return prefs.getBoolean("shadow", true);
    }

    public boolean isTitleVisible() {
        return prefs.getBoolean("title_visible", true);
    }

    public boolean isToolbarVisible() {
        return prefs.getBoolean("toolbar_visible", true);
    }

    public void setThumbOptions(boolean animation, boolean shadow) {
        prefs.edit().putBoolean("animation", animation).putBoolean("shadow", shadow).commit();
    }

    public void setDisplayOptions(boolean fullScreen, boolean titleVisible, boolean toolbarVisible) {
        prefs.edit().putBoolean("full_screen", fullScreen).putBoolean("title_visible", titleVisible)
                .putBoolean("toolbar_visible", toolbarVisible).commit();
    }

    public void setPageEffect(boolean fullScreen, boolean leftRight) {
        prefs.edit().putBoolean("full_screen", fullScreen).putBoolean("left_right", leftRight).commit();
    }

    public void setLayout(int pageMode, boolean titleVisible, boolean toolbarVisible) {
        prefs.edit().putInt("page_mode", pageMode).putBoolean("title_visible", titleVisible)
                .putBoolean("toolbar_visible", toolbarVisible).commit();
    }
}
