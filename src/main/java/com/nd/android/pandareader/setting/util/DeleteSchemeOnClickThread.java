/*
 * Deletes the scheme folder at index id, rereads the schemes and posts message 0 so the reload
 * handler refreshes the list.
 */
package com.nd.android.pandareader.setting.util;

import java.io.File;

final class DeleteSchemeOnClickThread extends Thread
{
  final DeleteClickListener parent;
  private final int id;

  DeleteSchemeOnClickThread(DeleteClickListener paramDeleteClickListener, int paramInt)
  {
    this.parent = paramDeleteClickListener;
    this.id = paramInt;
  }

  @Override
  public final void run()
  {
    // scheme.ini is removed first because File.delete removes only empty directories; any other
    // file in the folder makes the folder delete fail, and it is listed again.
    new File(this.parent.manager.schemeFiles[this.id].getAbsolutePath() + "/scheme.ini").delete();
    this.parent.manager.schemeFiles[this.id].delete();
    this.parent.manager.loadSchemes();
    this.parent.manager.reloadHandler.sendEmptyMessage(0);
  }
}
