/*
 * Dialog button handler with an empty onClick, so a click changes nothing beyond what the dialog
 * itself does.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
  final SettingOther owner;

  NoopClickListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
  }
}
