/*
 * Toggles one of three stored settings (screen control, download sound, download animation) when a
 * row or its checkbox is clicked. It writes the flipped value to the owner's settingContent and
 * marks the matching checkbox selected to show it.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

final class CheckboxToggleListener implements View.OnClickListener {
  final SettingOther owner;

  CheckboxToggleListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(View rootView) {
    // Stays false unless the stored value was off, so each click flips it: stored true gives
    // false, stored false gives true.
    boolean enabled = false;
    // A click on a panel falls through to its checkbox, which then gets the new state.
    switch (rootView.getId()) {
      case R.id.panel_screen_control:
        rootView = this.owner.screenControlCheckBox;
      case R.id.checkbox_screen_control:
        if (!this.owner.settingContent.isScreenControlEnabled()) {
          enabled = true;
        }
        // A screen-control change also flags the settings as changed, but only while
        // isTypesetValid reports false.
        if (!this.owner.settingContent.isTypesetValid())
          this.owner.settingContent.setSettingChanged(true);

        this.owner.settingContent.setScreenControlEnabled(enabled);
        break;
      case R.id.panel_download_sound:
        rootView = this.owner.soundCheckBox;
      case R.id.checkbox_download_sound:
        if (!this.owner.settingContent.isSoundEnabled()) {
          enabled = true;
        }
        this.owner.settingContent.setSoundEnabled(enabled);
        break;
      case R.id.panel_download_animation:
        rootView = this.owner.animationCheckBox;
    case R.id.checkbox_download_animation:
        if (!this.owner.settingContent.isAnimationEnabled()) {
          enabled = true;
        }
        this.owner.settingContent.setAnimationEnabled(enabled);
        break;
    }
    // An id outside the six cases leaves enabled false, so the clicked view itself is deselected.
    rootView.setSelected(enabled);
  }
}
