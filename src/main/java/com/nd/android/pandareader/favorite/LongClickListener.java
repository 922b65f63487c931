/*
 * A long press on a history row opens the operation dialog for the record stored as the row's tag.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.favorite.model.FavoriteRecord;

/**
 * A long press on a history row offers its operations (open, delete, clear all).
 */
final class LongClickListener implements AdapterView.OnItemLongClickListener {
    private final FavoritesPage page;

    LongClickListener(FavoritesPage page) {
        this.page = page;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        // Rows without a FavoriteRecord tag return false, so the long press is left unconsumed.
        if (!(tag instanceof FavoriteRecord)) {
            return false;
        }
        // Mode 2 is the operation list; OperationItemListener uses mode 0 for the delete question
        // and mode 1 for the clear question.
        FavoritesPage.showOperationDialog(page, 2, (FavoriteRecord) tag);
        return true;
    }
}
