/*
 * Dialog button handler whose only action is cancelling the dialog it belongs to, regardless of
 * which button fired.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class CancelTypesetListener implements DialogInterface.OnClickListener {
  final SettingOther owner;

  CancelTypesetListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.cancel();
  }
}
