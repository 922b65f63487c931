package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

import com.nd.android.pandareader.common.Wait;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
  final SettingOther owner;

  ResetConfirmListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    // The reset runs through Wait.show with the owner activity instead of inside this click
    // handler.
    Wait.show(this.owner, new ResetRunnable(this));
  }
}
