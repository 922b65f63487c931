/*
 * Changes only selection states inside the turn-page dialog and stores nothing. Rows and their
 * buttons either pick one of the two mode buttons or flip the effect and save-one-line buttons.
 * TurnPageConfirmListener reads these states when the dialog is confirmed.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.Button;

import com.nd.android.pandareader_rmjdmm.R;

final class TurnPageOptionClickListener implements View.OnClickListener {
  final SettingOther owner;

  TurnPageOptionClickListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(View paramView) {
    boolean bool1;
    switch (paramView.getId()) {
      case R.id.panel_up_down:
      // rdo_1 and rdo_2 act as a radio pair: selecting one always deselects the other, whether the
      // row or the button was clicked.
      case R.id.rdo_1:
        ((Button) this.owner.pageSettingView.findViewById(R.id.rdo_1)).setSelected(true);
        ((Button) this.owner.pageSettingView.findViewById(R.id.rdo_2)).setSelected(false);
        break;
      case R.id.panel_left_right:
      case R.id.rdo_2:
        ((Button) this.owner.pageSettingView.findViewById(R.id.rdo_1)).setSelected(false);
        ((Button) this.owner.pageSettingView.findViewById(R.id.rdo_2)).setSelected(true);
        break;
      case R.id.panel_efect:
      case R.id.turn_page_efect:
        // Flips the current selection, so two clicks leave the effect button where it started.
        bool1 = ((Button) this.owner.pageSettingView.findViewById(R.id.turn_page_efect)).isSelected();
        ((Button) this.owner.pageSettingView.findViewById(R.id.turn_page_efect)).setSelected(!bool1);
        break;
      case R.id.panel_save_one_line:
      case R.id.checkBox_save_one_line:
        // Same flip for save-one-line, read and written on the same button whichever of the row or
        // checkbox was clicked.
        boolean z = ((Button) this.owner.pageSettingView.findViewById(R.id.checkBox_save_one_line)).isSelected();
        ((Button) this.owner.pageSettingView.findViewById(R.id.checkBox_save_one_line)).setSelected(!z);
        break;
      default:
        break;
    }
  }
}
