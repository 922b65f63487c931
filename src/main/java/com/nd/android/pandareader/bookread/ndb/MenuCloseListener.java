package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

/**
 * A tap on the title bar while the menu shows closes the menu.
 */
final class MenuCloseListener implements View.OnClickListener {
    final MagazineViewActivity activity;

    MenuCloseListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.menuMode == 1) {
            activity.hideMenu();
        }
    }
}
