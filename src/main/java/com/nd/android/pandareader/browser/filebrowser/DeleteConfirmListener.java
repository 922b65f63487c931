/*
 * Handles the confirm button of a delete dialog for one file or folder in the file browser. A
 * folder named like one of the four category labels is refused if the browser's remote service
 * reports it in use. Otherwise the work goes to a DeleteThread, which reads the browser's selected
 * row, so that index is range-checked first.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.WaitingDialog;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;

final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
   private final File file;
   final FileBrowser browser;

   DeleteConfirmListener(FileBrowser browser, File file) {
      this.browser = browser;
      this.file = file;
   }

   public final void onClick(DialogInterface dialog, int which) {
      WaitingDialog progressDialog = new WaitingDialog(this.browser);
      progressDialog.setMessage(this.browser.getString(R.string.filedeleteprogresslabel));
      progressDialog.setShowProgress(true);
      progressDialog.setCancelable(true);
      if (this.file.isDirectory()) {
         String name = this.file.getName();
         // built-in category folders may not be deleted while in use
         if ((name.equals(this.browser.getString(R.string.label_novel)) || name.equals(this.browser.getString(R.string.label_cartoon)) || name.equals(this.browser.getString(R.string.label_magazine)) || name.equals(this.browser.getString(R.string.label_book))) && this.browser.remoteService != null) {
            try {
               if (this.browser.remoteService.isDirInUse(name)) {
                  ToastUtil.show(R.string.hint_dirinused);
                  return;
               }
            } catch (RemoteException e) {
               // Logged only; the delete then goes on as if the folder were free, and without a
               // remote service the in-use check is skipped entirely.
               Logger.error(e);
            }
         }
      }

      Thread deleteThread = new DeleteThread(this);
      // DeleteThread indexes fileItems with selectedPosition without checking it, so an
      // out-of-range index becomes an error toast here instead.
      if (this.browser.selectedPosition >= 0 && this.browser.selectedPosition < this.browser.fileItems.size()) {
         deleteThread.start();
      } else {
         ToastUtil.show(R.string.operation_error);
      }
   }
}
