/*
 * Dialog button handler that does one thing: it cancels the dialog that was clicked, whichever
 * button fired.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
  final SettingOther owner;

  CancelDialogListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.cancel();
  }
}
