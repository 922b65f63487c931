/*
 * Click handler that passes any click to SettingOther.openSavePower with its owning settings
 * screen.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class SettingPanelClickListener implements View.OnClickListener {
  final SettingOther owner;

  SettingPanelClickListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(View paramView) {
    SettingOther.openSavePower(this.owner);
  }
}
