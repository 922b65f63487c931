/*
 * Handles the choice made in a scheme's options dialog. Choice 0 copies the scheme at the stored
 * row position into SettingManager here on the main thread, then starts ApplySchemeThread only to
 * reread the list. Any other choice starts DeleteSchemeThread for that position. Both paths show
 * the waiting indicator and dismiss the manager's options dialog; the worker's reload message
 * later hides the indicator.
 */
package com.nd.android.pandareader.setting.util;

import android.content.DialogInterface;

final class SchemeOptionListener
  implements DialogInterface.OnClickListener
{
  final SchemeItemClickListener parent;
  private final int position;

  SchemeOptionListener(SchemeItemClickListener paramSchemeItemClickListener, int paramInt)
  {
    this.parent = paramSchemeItemClickListener;
    this.position = paramInt;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Only 0 applies; every other index deletes, so any item added to the scheme_operation array
    // after the first would also delete.
    if (paramInt == 0)
    {
      int type = this.parent.manager.schemeSettings[this.position].getType();
      this.parent.manager.settingContent.setSchemeName(this.parent.manager.schemeFiles[this.position].getName());
      this.parent.manager.settingContent.setSchemeType(type);
      // Type 1 sets the local path and any other type the scheme number; all the setters after
      // this run for both types.
      if (type == 1)
        this.parent.manager.settingContent.setLocalPath(this.parent.manager.schemeSettings[this.position].getLocalPath());
      else
        this.parent.manager.settingContent.setSchemeNumber(this.parent.manager.schemeSettings[this.position].getNumber());

      this.parent.manager.settingContent.setOrientation(this.parent.manager.schemeSettings[this.position].getOrientation(), 0);
      this.parent.manager.settingContent.setFontSize(this.parent.manager.schemeSettings[this.position].getFontSize());
      this.parent.manager.settingContent.setLineSpacing(this.parent.manager.schemeSettings[this.position].getLineSpacing());
      this.parent.manager.settingContent.setSortMode(this.parent.manager.schemeSettings[this.position].getSortMode());
      this.parent.manager.settingContent.setBrightness(this.parent.manager.schemeSettings[this.position].getBrightness());
      this.parent.manager.settingContent.setFontName(this.parent.manager.schemeSettings[this.position].getFontName());
      this.parent.manager.settingContent.setBackgroundImage(this.parent.manager.schemeSettings[this.position].getBackgroundImage());
      this.parent.manager.settingContent.setSkinName(this.parent.manager.schemeSettings[this.position].getSkinName());
      // Shown before the worker starts; SchemeReloadHandler hides it when the reload message
      // arrives.
      this.parent.manager.showWaiting(0);
      new ApplySchemeThread(this).start();
      this.parent.manager.optionsDialog.dismiss();
      return;
    }
    this.parent.manager.showWaiting(0);
    new DeleteSchemeThread(this, this.position).start();
    this.parent.manager.optionsDialog.dismiss();
  }
}
