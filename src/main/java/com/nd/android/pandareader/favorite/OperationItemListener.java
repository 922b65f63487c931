package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.nd.android.pandareader.favorite.model.FavoriteRecord;

/**
 * A choice of the operation list (history_operation): 0 opens the record as a tap on its row
 * does, 1 asks to delete it, 2 asks to clear the history.
 */
final class OperationItemListener implements DialogInterface.OnClickListener {
    private final FavoritesPage page;
    private final FavoriteRecord record;

    OperationItemListener(FavoritesPage page, FavoriteRecord record) {
        this.page = page;
        this.record = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
        case 0: {
            ListView list = (ListView) page.getRootView().findViewById(com.nd.android.pandareader_rmjdmm.R.id.listView);
            View row = new View(page.activity);
            row.setTag(record);
            list.getOnItemClickListener().onItemClick(list, row, -1, -1);
            break;
        }
        case 1:
            FavoritesPage.showOperationDialog(page, 0, record);
            break;
        case 2:
            FavoritesPage.showOperationDialog(page, 1, record);
            break;
        default:
            break;
        }
    }
}
