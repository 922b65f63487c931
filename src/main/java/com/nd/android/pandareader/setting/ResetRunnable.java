package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.misc.skin.SkinManager;

final class ResetRunnable implements Runnable {
  final ResetConfirmListener owner;

  ResetRunnable(ResetConfirmListener resetConfirmListener) {
    this.owner = resetConfirmListener;
  }

  public final void run() {
    SettingManager.get().resetToDefaults();
    SkinManager.clearCaches();
    // This is set only after the defaults are restored and the skin caches are cleared.
    SettingManager.get().setRestartNeeded(true);
  }
}
