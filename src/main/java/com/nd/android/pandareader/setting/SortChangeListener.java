package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Runs when an item of the sort dialog is picked: stores it as the sort mode, closes the dialog and
 * compares the stored sort type and order with the values captured when the dialog opened.
 */
final class SortChangeListener implements DialogInterface.OnClickListener {
  final SettingOther owner;
  private final int initialSortType;
  private final int initialSortOrder;

  SortChangeListener(SettingOther settingOther, int paramInt1, int paramInt2) {
    this.owner = settingOther;
    this.initialSortType = paramInt1;
    this.initialSortOrder = paramInt2;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    SettingManager localColorSetting = SettingManager.getInstance();
    // The item picked is the shelf's sort mode (list_sort is indexed by it); the dialog closes.
    if (paramInt >= 0)
      localColorSetting.setSortMode(paramInt);
    paramDialogInterface.dismiss();
    int i = localColorSetting.getSortMode();
    int j = localColorSetting.getSortOrder();
    if (this.owner.shelfSortText != null)
      this.owner.shelfSortText.setText(this.owner.getResources().getStringArray(R.array.list_sort)[i]);
    // An option is saved only when the type changed since the dialog opened. Type values other
    // than 0 and 1 are not recorded.
    if (this.initialSortType != i) {
      switch (i) {
        case 0:
          AppConstants.onEvent(this.owner, AppConstants.OPTION_SORT_TYPE_0, AppConstants.LABEL_SORT_TYPE_0);
          break;
        case 1:
          AppConstants.onEvent(this.owner, AppConstants.OPTION_SORT_TYPE_1, AppConstants.LABEL_SORT_TYPE_1);
          break;
      }
    }
    // Orders 0 to 2 are recorded. Any other order value changes nothing.
    if (this.initialSortOrder != j) {
      switch (j) {
        case 0:
          AppConstants.onEvent(this.owner, AppConstants.OPTION_SORT_ORDER_0, AppConstants.LABEL_SORT_ORDER_0);
          break;
        case 1:
          AppConstants.onEvent(this.owner, AppConstants.OPTION_SORT_ORDER_1, AppConstants.LABEL_SORT_ORDER_1);
          break;
        case 2:
          AppConstants.onEvent(this.owner, AppConstants.OPTION_SORT_ORDER_2, AppConstants.LABEL_SORT_ORDER_2);
          break;
      }
    }
  }
}
