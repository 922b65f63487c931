/*
 * Handles SchemeListCheckThread's result on the main thread. It first hides the waiting indicator,
 * then opens ColorSchemeDownloadActivity on 0 and shows a short no-more-schemes toast on -1. Any
 * other value does nothing further.
 */
package com.nd.android.pandareader.setting.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.setting.color.ColorSchemeDownloadActivity;
import com.nd.android.pandareader_rmjdmm.R;

final class SchemeResultHandler extends Handler
{
  final SchemeManager manager;

  SchemeResultHandler(SchemeManager paramSchemeManager)
  {
    this.manager = paramSchemeManager;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    this.manager.hideWaiting();
    switch (paramMessage.what)
    {
    default:
      return;
    case 0:
      this.manager.startActivity(new Intent(this.manager, ColorSchemeDownloadActivity.class));
      return;
    // Case -1 falls out of the switch to the toast below.
    case -1:
    }
    Toast.makeText(this.manager, this.manager.getString(R.string.no_more_colorscheme), Toast.LENGTH_SHORT).show();
  }
}
