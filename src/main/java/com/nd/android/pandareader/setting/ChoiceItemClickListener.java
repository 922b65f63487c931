/*
 * Handles a pick in the eye-strain choice dialog: it stores the chosen index and shows the
 * matching label from the array given at construction.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class ChoiceItemClickListener implements DialogInterface.OnClickListener {
  final SettingOther owner;
  private final int arrayId;

  ChoiceItemClickListener(SettingOther settingOther, int paramInt) {
    this.owner = settingOther;
    this.arrayId = paramInt;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
    SettingManager.getInstance().setEyeStrainOption(paramInt);
    // The index is also the position in arrayId's array, so that array must follow the dialog's
    // item order.
    if (owner.eyeStrainText != null)
      this.owner.eyeStrainText.setText(this.owner.getResources().getStringArray(this.arrayId)[paramInt]);
  }
}
