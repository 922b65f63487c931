/*
 * Hides the jump panel and clears the whole-page view's overlay when that view exists. Unlike a
 * gallery tap, it changes neither jumpTargetPage nor the page shown.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Closes the jump panel without jumping.
 */
final class JumpCancelClickListener implements View.OnClickListener {
    final MagazineActivity activity;

    JumpCancelClickListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
        if (activity.wholeModeView != null) {
            activity.wholeModeView.setOverlay(null);
        }
    }
}
