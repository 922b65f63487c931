/*
 * Runs after SchemeOptionListener has applied a scheme: rereads the schemes off the main thread
 * and posts message 0 for SchemeReloadHandler.
 */
package com.nd.android.pandareader.setting.util;

final class ApplySchemeThread extends Thread
{
  final SchemeOptionListener parent;

  ApplySchemeThread(SchemeOptionListener paramSchemeOptionListener)
  {
    this.parent = paramSchemeOptionListener;
  }

  @Override
  public final void run()
  {
    this.parent.parent.manager.loadSchemes();
    this.parent.parent.manager.reloadHandler.sendEmptyMessage(0);
  }
}
