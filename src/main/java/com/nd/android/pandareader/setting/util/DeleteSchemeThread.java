/*
 * Performs the same deletion as DeleteSchemeOnClickThread, but the index is the row position
 * chosen through the options dialog, not a view id.
 */
package com.nd.android.pandareader.setting.util;

import java.io.File;

final class DeleteSchemeThread extends Thread
{
  final SchemeOptionListener parent;
  private final int position;

  DeleteSchemeThread(SchemeOptionListener paramSchemeOptionListener, int paramInt)
  {
    this.parent = paramSchemeOptionListener;
    this.position = paramInt;
  }

  @Override
  public final void run()
  {
    // scheme.ini goes first so the folder can be empty when it is deleted; both delete results are
    // ignored.
    new File(this.parent.parent.manager.schemeFiles[this.position].getAbsolutePath() + "/scheme.ini").delete();
    this.parent.parent.manager.schemeFiles[this.position].delete();
    this.parent.parent.manager.loadSchemes();
    this.parent.parent.manager.reloadHandler.sendEmptyMessage(0);
  }
}
