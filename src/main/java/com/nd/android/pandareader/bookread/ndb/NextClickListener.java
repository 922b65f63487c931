package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

/**
 * The toolbar's next button: back to the shelf when its tag says so (no next page left),
 * else menu action 5.
 */
final class NextClickListener implements View.OnClickListener {
    final MagazineActivity activity;

    NextClickListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (Boolean.TRUE.equals(view.getTag())) {
            activity.exitReader();
        } else {
            activity.handleMenuAction(5);
        }
    }
}
