/*
 * Shows the waiting indicator and starts SchemeListCheckThread, whose result message leads
 * SchemeResultHandler either to open the download screen or to show a toast.
 */
package com.nd.android.pandareader.setting.util;

import android.view.View;

final class DownloadMoreClickListener
  implements View.OnClickListener
{
  final SchemeManager manager;

  DownloadMoreClickListener(SchemeManager paramSchemeManager)
  {
    this.manager = paramSchemeManager;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.manager.showWaiting(0);
    new SchemeListCheckThread(this).start();
  }
}
