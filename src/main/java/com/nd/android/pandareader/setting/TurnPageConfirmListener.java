/*
 * Commits the turn-page dialog. It reads the selected state of the buttons in the owner's
 * pageSettingView, stores mode, effect and save-one-line in settingContent, and updates the
 * page_setting label. It then flags the change and dismisses the dialog.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

final class TurnPageConfirmListener implements DialogInterface.OnClickListener {
  final SettingOther owner;

  TurnPageConfirmListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    // rdo_1 selected gives mode 0 with the up-down label; otherwise, even when neither button is
    // selected, the mode is 1 with the left-right label.
    if (((Button) this.owner.pageSettingView.findViewById(R.id.rdo_1)).isSelected()) {
      this.owner.settingContent.setTurnPageMode(0);
      ((TextView) this.owner.findViewById(R.id.page_setting)).setText(R.string.turn_page_ud);
    } else {
      this.owner.settingContent.setTurnPageMode(1);
      ((TextView) this.owner.findViewById(R.id.page_setting)).setText(R.string.turn_page_lr);
    }
    // Both flags are copied straight from each button's selected state as
    // TurnPageOptionClickListener left it.
    this.owner.settingContent.setTurnPageEffect(((Button) this.owner.pageSettingView.findViewById(R.id.turn_page_efect)).isSelected());
    this.owner.settingContent.setSaveOneLine(((Button) this.owner.pageSettingView.findViewById(R.id.checkBox_save_one_line)).isSelected());
    this.owner.settingContent.setSettingChanged(true);
    paramDialogInterface.dismiss();
  }
}
