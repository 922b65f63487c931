package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

/**
 * A menu item or button of the magazine frame: sends its menu action, action 0 being the bookmark
 * toggle. A menu item closes the menu first.
 */
final class MenuActionListener implements View.OnClickListener {
    final MagazineViewActivity activity;
    private final int action;

    MenuActionListener(MagazineViewActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (activity.menuMode == 1 && view.getParent() == activity.menuLayout) {
            activity.hideMenu();
        }
        if (action == 0) {
            activity.toggleBookmark();
        } else {
            activity.handleMenuAction(action);
        }
    }
}
