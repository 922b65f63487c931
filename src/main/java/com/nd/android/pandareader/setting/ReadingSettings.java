/*
 * Holds the layout of one reading session: its location (local path or book number), orientation,
 * font, spacing, colours and page geometry. loadCurrent fills a new instance from the
 * SettingManager singleton. saveCurrent and applyToPrefs write back only path, type, local path or
 * number, orientation, page corners and page offsets. Type 1 means a local path and any other type
 * means a book number, in both directions. The array getters return shallow clones, while the
 * array setters keep the array that is passed in.
 */
package com.nd.android.pandareader.setting;

import android.graphics.PointF;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.setting.color.ColorSetting;
import com.nd.android.pandareader_rmjdmm.R;

public final class ReadingSettings {
  /**
   * Written back by saveCurrent; loadCurrent never sets it, so a loaded instance reads it as the
   * empty string.
   */
  private String path;
  private String localPath;
  private String title;
  private String fontName;
  private String backgroundImage;
  private String skinName;
  private String remark;
  /**
   * Book number, used in place of localPath whenever type is not 1.
   */
  private int number;
  /**
   * 1 selects localPath; loadCurrent sets 2 for every other read type.
   */
  private int type;
  private int orientation;
  private int fontSize;
  private int lineSpacing;
  private int sortMode;
  private int brightness;
  private long lastReadTime;
  private float paragraphSpacing;
  private int charSpacing;
  private int indent;
  private int textStyle;
  private int shadowColor;
  private int titleColor;
  /**
   * Two values by default; loadCurrent replaces them with SettingManager's array when that array
   * is not null.
   */
  private float[] pageOffsets;
  private PointF[] pageCorners;

  /**
   * Defaults are type 1, the localized default title, offsets of zero and both corners at -99999
   * on each axis; the other fields start at zero or null.
   */
  public ReadingSettings() {
    this.type = 1;
    this.title = ApplicationInit.appContext.getString(R.string.string_defaule);
    this.pageOffsets = new float[] { 0.0F, 0.0F };
    // Each instance builds its own default arrays, so two fresh instances never share them.
    this.pageCorners = new PointF[] {new PointF(-99999.0F, -99999.0F), new PointF(-99999.0F, -99999.0F)};
  }

  /**
   * Builds a snapshot from the singleton. A read type of 1 copies the local path; any other value,
   * for example 3, becomes type 2 and copies the book number. path, remark and lastReadTime are
   * not loaded.
   */
  public static ReadingSettings loadCurrent() {
    SettingManager colorSetting = SettingManager.getInstance();
    ReadingSettings localReadingSettings = new ReadingSettings();
    if (colorSetting.getReadType() == 1) {
      localReadingSettings.setType(1);
      localReadingSettings.setLocalPath(colorSetting.getLocalPath());
    } else {
      localReadingSettings.setType(2);
      localReadingSettings.setNumber(colorSetting.getBookNumber());
    }
    localReadingSettings.setOrientation(colorSetting.getOrientation());
    localReadingSettings.setFontSize(colorSetting.getFontSize());
    localReadingSettings.setLineSpacing(colorSetting.getLineSpacing());
    localReadingSettings.setTitle(colorSetting.getTitle());
    localReadingSettings.setSortMode(colorSetting.getSortMode());
    localReadingSettings.setBrightness(colorSetting.getBrightness());
    localReadingSettings.setFontName(colorSetting.getFontName());
    localReadingSettings.setBackgroundImage(colorSetting.getBackgroundImage());
    localReadingSettings.setSkinName(colorSetting.getSkinName());
    // A null from either getter keeps the constructor defaults, because both setters ignore null.
    localReadingSettings.setPageOffsets(colorSetting.getPageOffsets());
    localReadingSettings.setPageCorners(colorSetting.getPageCorners());
    localReadingSettings.setParagraphSpacing(colorSetting.getParagraphDistance());
    localReadingSettings.setCharSpacing(colorSetting.getCharSpacing());
    localReadingSettings.setIndent(colorSetting.getIndent());
    localReadingSettings.setTextStyle(colorSetting.getTextStyle());
    localReadingSettings.setShadowColor(colorSetting.getShadowColor());
    localReadingSettings.setTitleColor(colorSetting.getTitleColor());
    return localReadingSettings;
  }

  /**
   * Null input writes nothing. Only location, orientation and page geometry are written back;
   * font, spacing, colour and brightness changes on the instance are not saved. The arrays are
   * passed as clones, and a null path goes out as the empty string.
   */
  public static void saveCurrent(ReadingSettings paramReadingSettings) {
    if (paramReadingSettings != null) {
      String str = paramReadingSettings.getPath();
      applyToPrefs(str, paramReadingSettings.orientation, paramReadingSettings.type, paramReadingSettings.localPath, paramReadingSettings.number, paramReadingSettings.getPageCorners(), paramReadingSettings.getPageOffsets());
    }
  }

  /**
   * Writes to the singleton in a fixed order: path and type first, then either localPath (type 1)
   * or number (any other type), leaving the other stored value as it was, then orientation and
   * geometry.
   */
  public static void applyToPrefs(String path, int orientation, int type, String localPath, int number, PointF[] pageCorners, float[] pageOffsets) {
    SettingManager localColorSetting = SettingManager.getInstance();
    localColorSetting.setPath(path);
    localColorSetting.setType(type);
    if (type == 1) {
      localColorSetting.setLocalPath(localPath);
    } else
      localColorSetting.setNumber(number);

    // The second argument is looked up from the same orientation value, so both always come from
    // the one input.
    localColorSetting.setOrientation(orientation, ColorSetting.findColorIndex(orientation));
    localColorSetting.setPageCorners(pageCorners);
    localColorSetting.setPageOffsets(pageOffsets);
  }

  public final void setType(int type) {
    this.type = type;
  }

  public final void setLastReadTime(long paramLong) {
    this.lastReadTime = paramLong;
  }

  public final void setPath(String paramString) {
    this.path = paramString;
  }

  /**
   * Null is ignored and the previous array is kept; a non-null array is stored by reference, so
   * later changes by the caller show through.
   */
  public final void setPageOffsets(float[] paramArrayOfFloat) {
    if (paramArrayOfFloat != null)
      this.pageOffsets = paramArrayOfFloat;

  }

  public final void setPageCorners(PointF[] paramArrayOfPointF) {
    if (paramArrayOfPointF != null)
      this.pageCorners = paramArrayOfPointF;

  }

  /**
   * Never returns null: a path that was never set reads as the empty string.
   */
  public final String getPath() {
    if (this.path == null)
      return "";
    return this.path;
  }

  public final void setNumber(int number) {
    this.number = number;
  }

  public final void setLocalPath(String paramString) {
    this.localPath = paramString;
  }

  public final int getType() {
    return this.type;
  }

  public final void setTitle(String paramString) {
    this.title = paramString;
  }

  public final void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public final String getLocalPath() {
    return this.localPath;
  }

  public final void setFontName(String paramString) {
    this.fontName = paramString;
  }

  public final void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }

  public final int getNumber() {
    return this.number;
  }

  public final void setBackgroundImage(String paramString) {
    this.backgroundImage = paramString;
  }

  public final void setLineSpacing(int lineSpacing) {
    this.lineSpacing = lineSpacing;
  }

  public final int getOrientation() {
    return this.orientation;
  }

  public final void setSkinName(String paramString) {
    this.skinName = paramString;
  }

  public final void setSortMode(int sortMode) {
    this.sortMode = sortMode;
  }

  public final int getFontSize() {
    return this.fontSize;
  }

  public final void setRemark(String paramString) {
    this.remark = paramString;
  }

  /**
   * The scheme folder's absolute path when loaded from a scheme.ini, else null.
   */
  public final String getRemark() {
    return this.remark;
  }

  public final String getTitle() {
    return this.title;
  }

  public final void setBrightness(int brightness) {
    this.brightness = brightness;
  }

  public final int getLineSpacing() {
    return this.lineSpacing;
  }

  public final int getSortMode() {
    return this.sortMode;
  }

  public final int getBrightness() {
    return this.brightness;
  }

  public final String getFontName() {
    return this.fontName;
  }

  public final String getBackgroundImage() {
    return this.backgroundImage;
  }

  public final String getSkinName() {
    return this.skinName;
  }

  public final long getLastReadTime() {
    return this.lastReadTime;
  }

  /**
   * Returns a copy, so writing into the result does not change the stored offsets.
   */
  public final float[] getPageOffsets() {
    return this.pageOffsets.clone();
  }

  /**
   * The copy is shallow: the array is new but its PointF objects are the stored ones, so changing
   * a point's x or y changes this instance.
   */
  public final PointF[] getPageCorners() {
    return this.pageCorners.clone();
  }

  /** Space between paragraphs, in lines, as the typesetting screen sets it. */
  public final float getParagraphSpacing() {
    return this.paragraphSpacing;
  }

  public final void setParagraphSpacing(float paragraphSpacing) {
    this.paragraphSpacing = paragraphSpacing;
  }

  public final int getCharSpacing() {
    return this.charSpacing;
  }

  public final void setCharSpacing(int charSpacing) {
    this.charSpacing = charSpacing;
  }

  public final int getIndent() {
    return this.indent;
  }

  public final void setIndent(int indent) {
    this.indent = indent;
  }

  /** Bold (1), italic (2) and underline (4) together. */
  public final int getTextStyle() {
    return this.textStyle;
  }

  public final void setTextStyle(int textStyle) {
    this.textStyle = textStyle;
  }

  public final int getShadowColor() {
    return this.shadowColor;
  }

  public final void setShadowColor(int shadowColor) {
    this.shadowColor = shadowColor;
  }

  /** The title colour; the text colour when the scheme gives none. */
  public final int getTitleColor() {
    // A titleColor of 0 counts as unset: with titleColor 0 the result is the orientation value,
    // and any non-zero titleColor is returned unchanged.
    return this.titleColor != 0 ? this.titleColor : this.orientation;
  }

  public final void setTitleColor(int titleColor) {
    this.titleColor = titleColor;
  }
}
