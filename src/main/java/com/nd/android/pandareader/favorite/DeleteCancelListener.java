/*
 * Cancel button of the delete-record question: it only dismisses the dialog, so the record stays
 * in the history.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

/**
 * Keeps the history record.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
    private final FavoritesPage page;

    DeleteCancelListener(FavoritesPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
