/*
 * Deletes the selected browser entry and everything under it on a background thread. A
 * breadth-first walk over path strings removes each file, and each folder already empty, through
 * FirstRunChecker.deleteBookFile. Non-empty folders are kept for a second pass that removes them
 * once empty. The browser's stopped flag is checked on every step of both passes, and message 7030
 * goes to the browser handler when the work ends, stopped or not.
 */
package com.nd.android.pandareader.browser.filebrowser;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.BookShelfListener;
import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.browser.iconifiedText.FileItem;
import com.nd.android.pandareader.favorite.BookMarkDao;
import com.nd.android.pandareader.favorite.FavoriteDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

final class DeleteThread extends Thread {
   final DeleteConfirmListener listener;

   DeleteThread(DeleteConfirmListener listener) {
      this.listener = listener;
   }

   public final void run() {
      Queue queue = new LinkedBlockingQueue();
      List dirs = new ArrayList();
      String path;
      // A search result row carries a full path; otherwise the label is a name inside currentDir,
      // e.g. currentDir /sdcard/books and label a.txt give /sdcard/books/a.txt.
      if (this.listener.browser.isSearchResult) {
         path = ((FileItem)this.listener.browser.fileItems.get(this.listener.browser.selectedPosition)).getPath();
      } else {
         String label = ((FileItem)this.listener.browser.fileItems.get(this.listener.browser.selectedPosition)).getLabel();
         path = String.valueOf(this.listener.browser.currentDir) + "/" + label;
      }

      queue.add(path);

      // The walk ends early once the browser is stopped. For a directory A holding file x the
      // queue runs [A], then [A/x]; x is deleted, and A, now empty, is deleted after the walk.
      while(!queue.isEmpty() && !this.listener.browser.stopped) {
         String current = (String)queue.remove();
         File file = new File(current);
         BookShelfManager.forgetPath(path);
         if (file.isDirectory()) {
            String[] children = file.list();
            // File.list returns null when the folder cannot be read; that entry is skipped and
            // never recorded for the second pass.
            if (children == null) {
               continue;
            }
            if (children.length == 0) {
               FirstRunChecker.deleteBookFile(null, null, file, new BookShelfListener(ApplicationInit.appContext), new BookMarkDao(), new FavoriteDao());
            } else {
               int i = 0;

               while(true) {
                  if (i >= children.length) {
                     // remember the directory so it is removed once its children are gone
                     dirs.add(file);
                     break;
                  }

                  queue.add(String.valueOf(file.getAbsolutePath()) + "/" + children[i]);
                  ++i;
               }
            }
         } else {
            FirstRunChecker.deleteBookFile(null, null, file, new BookShelfListener(ApplicationInit.appContext), new BookMarkDao(), new FavoriteDao());
         }
      }

      // Directories are removed deepest first, each only once it is empty.
      for (int j = dirs.size() - 1; j >= 0 && !this.listener.browser.stopped; --j) {
         File dir = (File)dirs.get(j);
         String[] rest = dir.list();
         // A folder that still has entries, such as a child whose delete failed or was cut short,
         // is left in place.
         if (rest != null && rest.length == 0) {
            FirstRunChecker.deleteBookFile(null, null, dir, new BookShelfListener(ApplicationInit.appContext), new BookMarkDao(), new FavoriteDao());
         }
      }

      this.listener.browser.handler.sendEmptyMessage(7030);
   }
}
