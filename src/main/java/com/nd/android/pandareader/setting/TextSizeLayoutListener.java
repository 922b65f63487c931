/*
 * One-shot layout listener: after the first layout pass it removes itself, and if the shelf sort
 * label wraps past one line it sets the label to 14sp.
 */
package com.nd.android.pandareader.setting;

import android.view.ViewTreeObserver;

final class TextSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final SettingOther owner;

  TextSizeLayoutListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onGlobalLayout() {
    // Removing the listener first stops the relayout caused by the size change from running this
    // again.
    this.owner.shelfSortText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    if (this.owner.shelfSortText.getLineCount() > 1)
      this.owner.shelfSortText.setTextSize(2, 14.0F);
  }
}
