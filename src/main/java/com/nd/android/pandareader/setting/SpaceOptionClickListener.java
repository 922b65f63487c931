/*
 * Handles a pick in the space-setting choice dialog: it closes the dialog, stores the index as the
 * space option, flags the settings as changed and updates the label.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

import com.nd.android.pandareader_rmjdmm.R;

final class SpaceOptionClickListener implements DialogInterface.OnClickListener {
  final SettingOther owner;

  SpaceOptionClickListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
    SettingManager.getInstance().setSpaceOption(paramInt);
    SettingManager.getInstance().setSettingChanged(true);
    // The label is taken from options_space_setting at the same index, so that array must follow
    // the dialog's order; a null spaceText skips only the label.
    if (owner.spaceText != null)
      this.owner.spaceText.setText(this.owner.getResources().getStringArray(R.array.options_space_setting)[paramInt]);
  }
}
