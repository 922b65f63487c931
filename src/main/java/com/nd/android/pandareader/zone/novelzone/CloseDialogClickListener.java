/*
 * Sets result code 1300 and closes the TurnPageDia; setResult comes before finish so the code is
 * delivered.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {
   final TurnPageDia dialog;

   CloseDialogClickListener(TurnPageDia dialog) {
      this.dialog = dialog;
   }

   public final void onClick(View view) {
      this.dialog.setResult(1300);
      this.dialog.finish();
   }
}
