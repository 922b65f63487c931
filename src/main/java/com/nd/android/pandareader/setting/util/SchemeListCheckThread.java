/*
 * Fetches the online scheme list off the main thread and reports to SchemeResultHandler: 0 when a
 * list came back, -1 when fetchSchemes returned null.
 */
package com.nd.android.pandareader.setting.util;

final class SchemeListCheckThread extends Thread
{
  final DownloadMoreClickListener parent;

  SchemeListCheckThread(DownloadMoreClickListener paramDownloadMoreClickListener)
  {
    this.parent = paramDownloadMoreClickListener;
  }

  @Override
  public final void run()
  {
    if (SchemeRepository.getInstance(this.parent.manager).fetchSchemes() != null)
    {
      this.parent.manager.resultHandler.sendEmptyMessage(0);
      return;
    }
    this.parent.manager.resultHandler.sendEmptyMessage(-1);
  }
}
