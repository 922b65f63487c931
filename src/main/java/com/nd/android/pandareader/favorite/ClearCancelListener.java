/*
 * Cancel button of the clear-history question: it only dismisses the dialog, so every history
 * record stays.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

/**
 * Keeps the history.
 */
final class ClearCancelListener implements DialogInterface.OnClickListener {
    private final FavoritesPage page;

    ClearCancelListener(FavoritesPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
