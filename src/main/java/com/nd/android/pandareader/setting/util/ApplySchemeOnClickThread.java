/*
 * Copies the settings of the scheme at index id from SchemeManager's parsed arrays into
 * SettingManager. It then rereads the schemes and posts message 0, so SchemeReloadHandler hides
 * the waiting indicator and rebinds the list.
 */
package com.nd.android.pandareader.setting.util;

final class ApplySchemeOnClickThread extends Thread
{
  final ApplyClickListener parent;
  private final int id;

  ApplySchemeOnClickThread(ApplyClickListener paramApplyClickListener, int paramInt)
  {
    this.parent = paramApplyClickListener;
    this.id = paramInt;
  }

  @Override
  public final void run()
  {
    // id comes from a view id, so it must be a valid index into both schemeFiles and
    // schemeSettings, which loadSchemes builds with the same length.
    int i = this.parent.manager.schemeSettings[this.id].getType();
    this.parent.manager.settingContent.setSchemeName(this.parent.manager.schemeFiles[this.id].getName());
    this.parent.manager.settingContent.setSchemeType(i);
    // Type 1 supplies a local path and any other type a scheme number. Only that one setter
    // depends on the type; every setter from the orientation on runs for both types.
    if (i == 1)
      this.parent.manager.settingContent.setLocalPath(this.parent.manager.schemeSettings[this.id].getLocalPath());
    else
        this.parent.manager.settingContent.setSchemeNumber(this.parent.manager.schemeSettings[this.id].getNumber());
      this.parent.manager.settingContent.setOrientation(this.parent.manager.schemeSettings[this.id].getOrientation(), 0);
      this.parent.manager.settingContent.setFontSize(this.parent.manager.schemeSettings[this.id].getFontSize());
      this.parent.manager.settingContent.setLineSpacing(this.parent.manager.schemeSettings[this.id].getLineSpacing());
      this.parent.manager.settingContent.setSortMode(this.parent.manager.schemeSettings[this.id].getSortMode());
      this.parent.manager.settingContent.setBrightness(this.parent.manager.schemeSettings[this.id].getBrightness());
      this.parent.manager.settingContent.setFontName(this.parent.manager.schemeSettings[this.id].getFontName());
      this.parent.manager.settingContent.setBackgroundImage(this.parent.manager.schemeSettings[this.id].getBackgroundImage());
      this.parent.manager.settingContent.setSkinName(this.parent.manager.schemeSettings[this.id].getSkinName());

    // loadSchemes runs on this worker thread and replaces the manager's arrays and adapter; the
    // new adapter is attached later, when the message reaches the handler.
    this.parent.manager.loadSchemes();
    this.parent.manager.reloadHandler.sendEmptyMessage(0);
  }
}
