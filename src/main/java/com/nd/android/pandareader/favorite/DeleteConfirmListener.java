/*
 * Confirm button of the question about deleting one record: it dismisses the dialog, then has the
 * page delete the record given at construction.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

import com.nd.android.pandareader.favorite.model.FavoriteRecord;

/**
 * Confirms deleting one history record.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final FavoritesPage page;
    private final FavoriteRecord record;

    DeleteConfirmListener(FavoritesPage page, FavoriteRecord record) {
        this.page = page;
        this.record = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The record was fixed when the listener was built, so the row deleted is the one the
        // question was shown for.
        FavoritesPage.deleteHistory(page, record);
    }
}
