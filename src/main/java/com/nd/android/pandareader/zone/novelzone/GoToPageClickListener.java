/*
 * Reads the page number typed into the dialog. If it lies between 1 and the dialog's pageNum, it
 * finishes with result 1315 and an Intent carrying the number under "goto". Otherwise it shows
 * maxPageMessage.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader_rmjdmm.R;

final class GoToPageClickListener implements View.OnClickListener {
   final TurnPageDia dialog;

   GoToPageClickListener(TurnPageDia dialog) {
      this.dialog = dialog;
   }

   public final void onClick(View view) {
      Intent intent = new Intent(this.dialog, FileBrowser.class);
      Bundle myBundle = new Bundle();
      // An empty field does nothing, not even a toast.
      if(((EditText)this.dialog.findViewById(R.id.pagenum_edit)).getText().toString().length() != 0) {
         int pageIndex;
         try {
            pageIndex = Integer.parseInt(((EditText)this.dialog.findViewById(R.id.pagenum_edit)).getText().toString());
         } catch (NumberFormatException e) {
            // Non-numeric text such as "12a" becomes 0, fails the range check and shows the toast.
            pageIndex = 0;
         }
         if(pageIndex <= this.dialog.pageNum && pageIndex > 0) {
            myBundle.putInt("goto", pageIndex);
            intent.putExtras(myBundle);
            this.dialog.setResult(1315, intent);
            this.dialog.finish();
         } else {
            Toast.makeText(this.dialog, this.dialog.maxPageMessage, Toast.LENGTH_SHORT).show();
         }
      }

   }
}
