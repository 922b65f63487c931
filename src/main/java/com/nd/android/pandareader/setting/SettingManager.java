package com.nd.android.pandareader.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's settings. They are read from the app's preferences into memory once
 * ({@link #getInstance()}, again by {@link #reloadSettings()}); setters change the values in
 * memory and {@link #saveSettings()} writes them back. Every change raises
 * {@link #getSettingsVersion()}, so screens can tell that something changed since they last looked.
 */
public final class SettingManager {

    private static final String PREFS_NAME = "reading_setting";

    private static SettingManager instance;

    private static Drawable backgroundDrawable;

    private static String backgroundDrawablePath;

    private final Map<String, Object> values = new HashMap<String, Object>();

    private int settingsVersion = 0;

    private SettingManager() {
        load();
    }

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /** Reads the saved settings again, dropping unsaved changes. */
    public static synchronized void reloadSettings() {
        getInstance().load();
    }

    /** Writes the settings held in memory to the preferences. */
    public static synchronized void saveSettings() {
        SettingManager manager = getInstance();
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        for (Map.Entry<String, Object> entry : manager.values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        editor.commit();
    }

    private static SharedPreferences prefs() {
        Context context = ApplicationInit.appContext;
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private synchronized void load() {
        values.clear();
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            values.putAll(prefs.getAll());
        }
        settingsVersion++;
    }

    private synchronized int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    private synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private synchronized float getFloat(String key, float defaultValue) {
        Object value = values.get(key);
        return value instanceof Float ? (Float) value : defaultValue;
    }

    private synchronized String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** Stores a value (null removes it); a value that differs counts as a change. */
    private synchronized void put(String key, Object value) {
        Object old = value == null ? values.remove(key) : values.put(key, value);
        if (old == null ? value != null : !old.equals(value)) {
            settingsVersion++;
        }
    }

    /** Raised by every change of a setting. */
    public synchronized int getSettingsVersion() {
        return settingsVersion;
    }

    /** Forgets every setting: the defaults apply again once saved. */
    public synchronized void resetToDefaults() {
        values.clear();
        settingsVersion++;
    }

    // ---- screen density and colour defaults ----

    public static float getDensity() {
        Context context = ApplicationInit.appContext;
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }

    /** Text and background colour of the day scheme. */
    public static int[] getDayDefaultColors() {
        return new int[] { Color.rgb(0x33, 0x2B, 0x22), Color.rgb(0xF4, 0xEC, 0xD8) };
    }

    /** Text and background colour of the night scheme. */
    public static int[] getNightDefaultColors() {
        return new int[] { Color.rgb(0x6E, 0x6E, 0x6E), Color.rgb(0x16, 0x16, 0x16) };
    }

    /** Where the colour picker's two pointers start, as fractions of the picker. */
    public static PointF[] getDayDefaultPoints() {
        return new PointF[] { new PointF(0.2F, 0.8F), new PointF(0.8F, 0.1F) };
    }

    public static PointF[] getNightDefaultPoints() {
        return new PointF[] { new PointF(0.5F, 0.6F), new PointF(0.1F, 0.9F) };
    }

    /** Where the picker's brightness bars start, one per colour. */
    public static float[] getDayDefaultPositions() {
        return new float[] { 0.2F, 0.95F };
    }

    public static float[] getNightDefaultPositions() {
        return new float[] { 0.45F, 0.1F };
    }

    public static int[] getDefaultColors() {
        return getInstance().isNightModeEnabled() ? getNightDefaultColors() : getDayDefaultColors();
    }

    public static PointF[] getDefaultPoints() {
        return getInstance().isNightModeEnabled() ? getNightDefaultPoints() : getDayDefaultPoints();
    }

    public static float[] getDefaultPositions() {
        return getInstance().isNightModeEnabled() ? getNightDefaultPositions() : getDayDefaultPositions();
    }

    /** Whether the colour picker has stored colours. */
    public boolean hasSavedColors() {
        return getString("picker_points", null) != null;
    }

    /** The stored text and background colour. */
    public static int[] getSavedColors() {
        SettingManager m = getInstance();
        int[] defaults = getDefaultColors();
        return new int[] { m.getTextColor(), m.getBackgroundColor() == 0 ? defaults[1] : m.getBackgroundColor() };
    }

    public static PointF[] getSavedPoints() {
        PointF[] points = toPoints(getInstance().getString("picker_points", null));
        return points != null ? points : getDefaultPoints();
    }

    public static float[] getSavedPositions() {
        float[] positions = toFloats(getInstance().getString("picker_positions", null));
        return positions != null ? positions : getDefaultPositions();
    }

    public void setPoints(PointF[] points) {
        put("picker_points", fromPoints(points));
    }

    public void setPositions(float[] positions) {
        put("picker_positions", fromFloats(positions));
    }

    private static String fromPoints(PointF[] points) {
        if (points == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (PointF p : points) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(p.x).append(',').append(p.y);
        }
        return sb.toString();
    }

    private static PointF[] toPoints(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            String[] parts = text.split(";");
            PointF[] points = new PointF[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String[] xy = parts[i].split(",");
                points[i] = new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            return points;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String fromFloats(float[] floats) {
        if (floats == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (float f : floats) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(f);
        }
        return sb.toString();
    }

    private static float[] toFloats(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            String[] parts = text.split(";");
            float[] floats = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                floats[i] = Float.parseFloat(parts[i]);
            }
            return floats;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- day and night ----

    public boolean isNightModeEnabled() {
        return getBoolean("night_mode", false);
    }

    public void setNightModeEnabled(boolean night) {
        put("night_mode", night);
    }

    /** Day mode is the mode when night mode is off. */
    public boolean isDayMode() {
        return !isNightModeEnabled();
    }

    public void setDayMode(boolean day) {
        setNightModeEnabled(!day);
    }

    /** Resource theme of the current mode: 0 day, 1 night. */
    public int getThemeId() {
        return isNightModeEnabled() ? 1 : 0;
    }

    /** How day and night mode change over: an index into the setting's choices. */
    public int getChangeMode() {
        return getInt("change_mode", 0);
    }

    public void setChangeMode(int mode) {
        put("change_mode", mode);
    }

    /** The brightness mode the colour screen shows, and the one last saved. */
    public int getCurrentMode() {
        return getInt("current_mode", getSavedMode());
    }

    public void setCurrentMode(int mode) {
        put("current_mode", mode);
    }

    public int getSavedMode() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt("current_mode", 0);
    }

    /** Applies the current mode's brightness to the screen's window. */
    public void apply(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        int brightness = getBrightness();
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 255F;
        activity.getWindow().setAttributes(lp);
    }

    // ---- schemes ----

    /** The scheme in use in the current mode. */
    public String getSchemeName() {
        return isNightModeEnabled() ? getNightSchemeName() : getDaySchemeName();
    }

    public void setSchemeName(String name) {
        put(isNightModeEnabled() ? "night_scheme" : "day_scheme", name);
    }

    /** The day scheme; from the first start the scheme installed with the app. */
    public String getDaySchemeName() {
        return getString("day_scheme", defaultSchemeName());
    }

    /** The night scheme; from the first start the bundled night scheme. */
    public String getNightSchemeName() {
        return getString("night_scheme", "night");
    }

    private static String defaultSchemeName() {
        Context context = ApplicationInit.appContext;
        return context == null ? "default" : context.getString(com.nd.android.pandareader_rmjdmm.R.string.otherSetting_label_defaultScheme);
    }

    public String getDaySchemePath() {
        return BookFileUtils.resolvePath("/SettingScheme/" + (getDaySchemeName() == null ? "" : getDaySchemeName()));
    }

    public String getNightSchemePath() {
        return BookFileUtils.resolvePath("/SettingScheme/" + (getNightSchemeName() == null ? "" : getNightSchemeName()));
    }

    public int getSchemeIndex() {
        return getInt("scheme_index", 0);
    }

    public void setSchemeIndex(int index) {
        put("scheme_index", index);
    }

    public void setSchemeType(int type) {
        put("scheme_type", type);
    }

    public void setSchemeNumber(int number) {
        put("scheme_number", number);
    }

    public void setSchemesInstalled(boolean installed) {
        put("schemes_installed", installed);
    }

    /** The scheme's title: its name. */
    public String getTitle() {
        return getSchemeName();
    }

    /** Applying a scheme makes its name (its folder) the scheme of the current mode. */
    public void setPath(String path) {
        setSchemeName(path);
    }

    // A scheme record (ReadingSettings) names its values type, localPath, number and
    // orientation: they are the background mode, the background image, the background colour and
    // the text colour the reader reads.

    public int getReadType() {
        return getBackgroundMode();
    }

    public void setType(int type) {
        setBackgroundMode(type);
    }

    public String getLocalPath() {
        return getBackgroundImage();
    }

    public void setLocalPath(String path) {
        setBackgroundImage(path);
    }

    public int getBookNumber() {
        return getBackgroundColor();
    }

    public void setNumber(int number) {
        setBackgroundColor(number);
    }

    public int getOrientation() {
        return getTextColor();
    }

    /** The text colour and its palette index. */
    public void setOrientation(int orientation, int second) {
        setTextColor(orientation, second);
    }

    public PointF[] getPageCorners() {
        return toPoints(getString("page_corners", null));
    }

    public void setPageCorners(PointF[] corners) {
        put("page_corners", fromPoints(corners));
    }

    public float[] getPageOffsets() {
        return toFloats(getString("page_offsets", null));
    }

    public void setPageOffsets(float[] offsets) {
        put("page_offsets", fromFloats(offsets));
    }

    public String getSkinName() {
        return getString("current_skin", null);
    }

    public void setSkinName(String name) {
        put("current_skin", name);
    }

    /** The app skin in use ("" or "default" for the built-in one). */
    public String getCurrentSkin() {
        return getString("current_skin", "");
    }

    public void setCurrentSkin(String skin) {
        put("current_skin", skin);
    }

    public boolean isThemeDefault() {
        String skin = getCurrentSkin();
        return TextUtils.isEmpty(skin) || "default".equals(skin);
    }

    /** The skin changes with a shake while this is not 1. */
    public int getSkinMode() {
        return getInt("skin_mode", 0);
    }

    public boolean isShakeChangeSkin() {
        return getBoolean("shake_change_skin", true);
    }

    public boolean isShakeSoundOn() {
        return getBoolean("sound", true);
    }

    // ---- text ----

    /** Font size as an index: the size in points is the index plus 15. */
    public int getFontSize() {
        return getInt("font_size", 3);
    }

    public void setFontSize(int size) {
        put("font_size", size);
    }

    /** Set while a pinch changes the font size. */
    public void setFontScaling(boolean scaling) {
        put("font_scaling", scaling);
    }

    /** The font in use: the file name of an installed font, as the font list and schemes give it. */
    public String getFontName() {
        return getString("font_style_name", "");
    }

    /**
     * A font of the font list or of a scheme: none of the font tab's fixed styles, so the style
     * index is -1.
     */
    public void setFontName(String name) {
        put("font_style_name", name);
        put("font_style_index", -1);
    }

    public String getFontStyleName() {
        return getString("font_style_name", "");
    }

    public int getFontStyleIndex() {
        return getInt("font_style_index", 0);
    }

    public void setFontStyle(String name, int index) {
        put("font_style_name", name);
        put("font_style_index", index);
    }

    public void setFontStyle(String name) {
        put("font_style_name", name);
    }

    public void setFontStyle(int index) {
        put("font_style_index", index);
    }

    /** The bold style, or null when bold is off. */
    public String getBoldStyle() {
        return getString("bold_style", null);
    }

    public void setBoldStyle(String style) {
        put("bold_style", style);
    }

    public String getItalicStyle() {
        return getString("italic_style", null);
    }

    public void setItalicStyle(String style) {
        put("italic_style", style);
    }

    public String getUnderlineStyle() {
        return getString("underline_style", null);
    }

    public void setUnderlineStyle(String style) {
        put("underline_style", style);
    }

    /** Bold (1), italic (2) and underline (4) together, as a scheme keeps them. */
    public int getTextStyle() {
        return (getBoldStyle() != null ? 1 : 0) | (getItalicStyle() != null ? 2 : 0) | (getUnderlineStyle() != null ? 4 : 0);
    }

    public void setTextStyle(int style) {
        setBoldStyle((style & 1) != 0 ? "bold" : null);
        setItalicStyle((style & 2) != 0 ? "italy" : null);
        setUnderlineStyle((style & 4) != 0 ? "unline" : null);
    }

    /** Colour of the text's shadow; 0 draws none. */
    public int getShadowColor() {
        return getInt("shadow_color", 0);
    }

    public void setShadowColor(int color) {
        put("shadow_color", color);
    }

    /** Colour of the title in the reader's status line; the text colour unless a scheme sets one. */
    public int getTitleColor() {
        return getInt("title_color", getTextColor());
    }

    public void setTitleColor(int color) {
        put("title_color", color);
    }

    /** A style just turned on: the pages are laid out again. */
    public void applyFontStyle() {
        setSettingChanged(true);
    }

    public int getTextColor() {
        return getInt("text_color", getDefaultColors()[0]);
    }

    /** The text colour and its index in the colour palette (-1: picked freely). */
    public void setTextColor(int color, int paletteIndex) {
        put("text_color", color);
        put("text_color_index", paletteIndex);
    }

    /** The text colour becomes part of the scheme in use. */
    public void updateColorScheme() {
        put("scheme_text_color", getTextColor());
    }

    public int getLineSpacing() {
        return getInt("line_spacing", 8);
    }

    public void setLineSpacing(int spacing) {
        put("line_spacing", spacing);
    }

    public int getCharSpacing() {
        return getInt("char_spacing", 0);
    }

    public void setCharSpacing(int spacing) {
        put("char_spacing", spacing);
    }

    /** Space between paragraphs, in lines. */
    public float getParagraphDistance() {
        return getFloat("paragraph_distance", 0F);
    }

    public void setParagraphDistance(float distance) {
        put("paragraph_distance", distance);
    }

    public int getParagraphSpacingMode() {
        return getInt("paragraph_spacing_mode", 0);
    }

    /** Indent of a paragraph's first line, in characters. */
    public int getIndent() {
        return getInt("indent", 0);
    }

    public void setIndent(int indent) {
        put("indent", indent);
    }

    /** Blank lines kept between paragraphs. */
    public int getEmptyLines() {
        return getInt("empty_lines", 0);
    }

    public void setEmptyLines(int lines) {
        put("empty_lines", lines);
    }

    public int getPaddingLeft() {
        return getInt("padding_left", 20);
    }

    public void setPaddingLeft(int padding) {
        put("padding_left", padding);
    }

    public int getPaddingRight() {
        return getInt("padding_right", 20);
    }

    public void setPaddingRight(int padding) {
        put("padding_right", padding);
    }

    public int getPaddingTop() {
        return getInt("padding_top", 16);
    }

    public void setPaddingTop(int padding) {
        put("padding_top", padding);
    }

    public int getPaddingBottom() {
        return getInt("padding_bottom", 16);
    }

    public void setPaddingBottom(int padding) {
        put("padding_bottom", padding);
    }

    /** Whether text files are split into chapters by their headings. */
    public boolean isSmartSplit() {
        return getBoolean("smart_split", true);
    }

    public boolean isAutoFit() {
        return getBoolean("auto_fit", true);
    }

    /** Whether the layout is valid without a new typesetting pass. */
    public boolean isTypesetValid() {
        return getBoolean("typeset_valid", true);
    }

    // ---- background ----

    public int getBackgroundColor() {
        return getInt("background_color", getDefaultColors()[1]);
    }

    public void setBackgroundColor(int color) {
        put("background_color", color);
    }

    /** 1: an image, 2: a colour. */
    public int getBackgroundMode() {
        return getInt("background_mode", 2);
    }

    public void setBackgroundMode(int mode) {
        put("background_mode", mode);
    }

    public String getBackgroundImage() {
        return getString("background_image", null);
    }

    public void setBackgroundImage(String path) {
        put("background_image", path);
    }

    /** Which colour the colour picker edits (1: the background). */
    public void setColorMode(int mode) {
        put("color_mode", mode);
    }

    /** The colour scheme file the background colour came from. */
    public void setColorScheme(String path) {
        put("color_scheme", path);
    }

    /** How the reader redraws after the colours changed. */
    public void setRefreshMode(int mode) {
        put("refresh_mode", mode);
    }

    /**
     * The background image in image mode, or null (then the plain colour applies). A path that is
     * no file under the book root is an image of the app's assets (TextBackImage/N/image.jpg).
     */
    public synchronized Drawable getBackgroundDrawable(Context context) {
        String path = getBackgroundImage();
        if (getBackgroundMode() != 1 || TextUtils.isEmpty(path)) {
            return null;
        }
        if (backgroundDrawable == null || !path.equals(backgroundDrawablePath)) {
            File file = new File(BookFileUtils.resolvePath(path));
            backgroundDrawable = file.isFile()
                    ? new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(file.getAbsolutePath())) : null;
            if (backgroundDrawable == null) {
                try {
                    InputStream in = context.getAssets().open(path);
                    try {
                        backgroundDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    backgroundDrawable = null;
                }
            }
            backgroundDrawablePath = path;
        }
        return backgroundDrawable;
    }

    /** Drops the loaded background image, so the next look-up reads it again. */
    public static synchronized void reloadBackground() {
        backgroundDrawable = null;
        backgroundDrawablePath = null;
    }

    // ---- reading ----

    /** 0: up-down turning (the text scrolls), 1: left-right page turning. */
    public int getTurnPageMode() {
        return getInt("turn_page_mode", 0);
    }

    public void setTurnPageMode(int mode) {
        put("turn_page_mode", mode);
    }

    /** How auto scroll moves: 0 by pixels, 1 by line, 2 and 3 by page. */
    public int getScrollStyle() {
        return getInt("scroll_style", 0);
    }

    public void setScrollStyle(int style) {
        put("scroll_style", style);
    }

    public int getAutoScrollSpeed() {
        return getInt("auto_scroll_speed", 5);
    }

    public void setAutoScrollSpeed(int speed) {
        put("auto_scroll_speed", speed);
    }

    /** 1: the reader's status line is shown. */
    public int getStatePanelMode() {
        return getInt("state_panel_mode", 1);
    }

    public boolean isFullScreen() {
        return getBoolean("full_screen", true);
    }

    /** Whether the next chapter of an online book loads by itself. */
    public boolean isAutoLoad() {
        return getBoolean("auto_load", true);
    }

    public boolean useSoftwareLayer() {
        return getBoolean("software_layer", false);
    }

    public boolean isTurnPageEffect() {
        return getBoolean("turn_page_effect", true);
    }

    public void setTurnPageEffect(boolean effect) {
        put("turn_page_effect", effect);
    }

    /** Whether a page turn keeps the last line of the page. */
    public boolean isSaveOneLine() {
        return getBoolean("save_one_line", false);
    }

    public void setSaveOneLine(boolean save) {
        put("save_one_line", save);
    }

    public int getSpaceOption() {
        return getInt("space_option", 0);
    }

    public void setSpaceOption(int option) {
        put("space_option", option);
    }

    public int getEyeStrainOption() {
        return getInt("eye_strain_option", 0);
    }

    public void setEyeStrainOption(int option) {
        put("eye_strain_option", option);
    }

    public int getBrightness() {
        return getInt("brightness", -1);
    }

    public void setBrightness(int brightness) {
        put("brightness", brightness);
    }

    /** 0: portrait, 1: landscape, 2: as the device is held. */
    public int getOrientationMode() {
        return getInt("orientation_mode", 0);
    }

    public void setOrientationMode(int mode) {
        put("orientation_mode", mode);
    }

    /** The screen orientation chosen in the settings: -1 as the device is held, 0 portrait, 1 landscape. */
    public int getScreenOrientation() {
        return getInt("screen_orientation", 0);
    }

    public void setScreenOrientation(int orientation) {
        put("screen_orientation", orientation);
    }

    /** {@code SavePower.MODE_ON} (1) while power saving is on. */
    public int getSavePowerMode() {
        return getInt("save_power_mode", 0);
    }

    public void setSavePowerMode(int mode) {
        put("save_power_mode", mode);
    }

    /** Reads the power-saving mode again from what was last saved. */
    public void reloadPowerSetting() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            put("save_power_mode", prefs.getInt("save_power_mode", 0));
        }
    }

    // ---- sounds, animations, shelf ----

    public boolean isAnimationEnabled() {
        return getBoolean("animation", true);
    }

    public void setAnimationEnabled(boolean enabled) {
        put("animation", enabled);
    }

    public boolean isSoundEnabled() {
        return getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        put("sound", enabled);
    }

    public boolean isDownloadAnimationEnabled() {
        return getBoolean("animation", true);
    }

    public boolean isDownloadSoundEnabled() {
        return getBoolean("sound", true);
    }

    /** Whether the volume keys turn pages. */
    public boolean isScreenControlEnabled() {
        return getBoolean("screen_control", true);
    }

    public void setScreenControlEnabled(boolean enabled) {
        put("screen_control", enabled);
    }

    public int getSortMode() {
        return getInt("sort_mode", 0);
    }

    public void setSortMode(int mode) {
        put("sort_mode", mode);
    }

    public int getSortOrder() {
        return getInt("sort_order", 0);
    }

    public void setShowGuide(boolean show) {
        put("show_guide", show);
    }

    // ---- change tracking ----

    /** Set when a setting the page layout depends on changed; the reader lays out again. */
    public boolean isSettingChanged() {
        return getBoolean("setting_changed", false);
    }

    public void setSettingChanged(boolean changed) {
        put("setting_changed", changed);
    }

    /** Set when the app must start again for a change to take effect. */
    public void setRestartNeeded(boolean needed) {
        put("restart_needed", needed);
    }

    // ---- temporary folder ----

    /** Whether the temporary folder is on the external storage. */
    public boolean isPrimaryPath() {
        return BookFileUtils.getRootPath().equals(BookFileUtils.getExternalPath());
    }

    public String getPrimaryPath() {
        return BookFileUtils.getExternalPath() + "/temp/";
    }

    public String getSecondaryPath() {
        return BookFileUtils.getInternalPath() + "/temp/";
    }
}
