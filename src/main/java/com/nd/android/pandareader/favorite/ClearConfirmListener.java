/*
 * Confirm button of the clear-history question: it dismisses the dialog first, then has the page
 * clear the whole history.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

/**
 * Confirms clearing the whole history.
 */
final class ClearConfirmListener implements DialogInterface.OnClickListener {
    private final FavoritesPage page;

    ClearConfirmListener(FavoritesPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        page.clearHistory();
    }
}
