package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

/**
 * The toolbar's previous button: back to the shelf when its tag says so (no previous page left),
 * else menu action 4.
 */
final class PreviousClickListener implements View.OnClickListener {
    final MagazineActivity activity;

    PreviousClickListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (Boolean.TRUE.equals(view.getTag())) {
            activity.exitReader();
        } else {
            activity.handleMenuAction(4);
        }
    }
}
