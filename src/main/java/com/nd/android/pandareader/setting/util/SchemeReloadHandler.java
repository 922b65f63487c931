/*
 * When a worker has finished rereading the schemes, hides the waiting indicator and rebinds the
 * list to the newly built adapter.
 */
package com.nd.android.pandareader.setting.util;

import android.os.Handler;
import android.os.Message;

final class SchemeReloadHandler extends Handler
{
  final SchemeManager manager;

  SchemeReloadHandler(SchemeManager paramSchemeManager)
  {
    this.manager = paramSchemeManager;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    this.manager.hideWaiting();
    this.manager.setupList();
  }
}
