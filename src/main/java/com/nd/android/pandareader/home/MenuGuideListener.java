/*
 * Shows the menu guide each time the tab view reports that the menu opened. It passes the static
 * Pandareader.instance, not the stored activity.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.common.guide.WizardManager;
import com.nd.android.pandareader.common.view.TabViewListener;

final class MenuGuideListener implements TabViewListener {

  final Pandareader activity;

  MenuGuideListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onMenuOpened() {
    WizardManager.show(Pandareader.instance, GuideType.menu);
  }
}
