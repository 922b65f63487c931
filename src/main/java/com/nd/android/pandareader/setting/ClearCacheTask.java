/*
 * Clears cached data in the background. It first wipes appraisal info and plug-in temp files, then
 * deletes the files under each cache path ClearCacheActivity lists. After each path it passes the
 * value deleteAll returns to the activity's cleanCallback, and it calls onStart once at the end.
 */
package com.nd.android.pandareader.setting;

import com.nd.netprotocol.NdDataHelper;

import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.misc.help.ProgressListener;

import java.io.File;
import java.util.LinkedList;

final class ClearCacheTask implements Runnable {
  final ClearCacheClickListener holder;

  ClearCacheTask(ClearCacheClickListener paramClearCacheClickListener) {
    this.holder = paramClearCacheClickListener;
  }

  public final void run() {
    if (this.holder.activity.cleanCallback != null) {
      ProgressListener callback = this.holder.activity.cleanCallback;
    }
    ClearCacheActivity.clearAppraisedInfo();
    NdDataHelper.clearPlugInTmp();
    LinkedList localLinkedList = ClearCacheActivity.getCachePaths();
    // Paths are taken from the front of the list until it is empty, and null entries are skipped
    // without deleting anything.
    while (!localLinkedList.isEmpty()) {
      String str = (String) localLinkedList.removeFirst();
      if (str != null) {
        ClearCacheActivity.buildCacheIndex();
        // A filter is built for each path from the activity's absolutePath and realPath.
        // The same walk as the measuring one: folders the filter keeps are not entered.
        long freed = ClearCacheActivity.deleteAll(FileDeleter.listFiles(new File(str), ClearCacheActivity.createPathFilter(str, this.holder.activity.absolutePath, this.holder.activity.realPath)));
        // The callback is checked again for every path, so a null callback only skips reporting
        // and the deletion still goes ahead.
        if (this.holder.activity.cleanCallback != null)
          this.holder.activity.cleanCallback.onProgress(freed);
        ClearCacheActivity.resetCachedPaths();
      }
    }
    // onStart is reached only after the loop, once every listed path has been handled.
    if (this.holder.activity.cleanCallback != null)
      this.holder.activity.cleanCallback.onStart();
  }
}
