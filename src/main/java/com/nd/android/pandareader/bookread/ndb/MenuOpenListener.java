package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

/**
 * The corner button opens the menu, or closes it when it shows.
 */
final class MenuOpenListener implements View.OnClickListener {
    final MagazineViewActivity activity;

    MenuOpenListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.menuMode == 1) {
            activity.hideMenu();
        } else {
            activity.showMenu();
        }
    }
}
