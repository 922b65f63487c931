/*
 * Resets SettingManager to its defaults, clears the skin cache, then flags that a restart is
 * needed.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.misc.skin.SkinManager;

final class ResetRunnable implements Runnable {
  final ResetConfirmListener owner;

  ResetRunnable(ResetConfirmListener resetConfirmListener) {
    this.owner = resetConfirmListener;
  }

  public final void run() {
    SettingManager.getInstance().resetToDefaults();
    SkinManager.clearCache();
    SettingManager.getInstance().setRestartNeeded(true);
  }
}
