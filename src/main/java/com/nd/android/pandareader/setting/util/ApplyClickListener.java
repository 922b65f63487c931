/*
 * Uses the clicked view's id as a scheme index, shows the waiting indicator and applies that
 * scheme on a background thread.
 */
package com.nd.android.pandareader.setting.util;

import android.view.View;

final class ApplyClickListener
  implements View.OnClickListener
{
  final SchemeManager manager;

  ApplyClickListener(SchemeManager paramSchemeManager)
  {
    this.manager = paramSchemeManager;
  }

  @Override
  public final void onClick(View paramView)
  {
    int i = paramView.getId();
    this.manager.showWaiting(0);
    new ApplySchemeOnClickThread(this, i).start();
  }
}
