/*
 * Dialog click listener that dismisses the clicked dialog whichever button was pressed, so every
 * button simply closes it.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    DismissDialogListener(MagazineOnlineActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int arg1) {
        dialog.dismiss();
    }

    final MagazineOnlineActivity activity;
}
