/*
 * Sends clicks from the title bar's back and right buttons and the page bar's previous, next and
 * jump buttons to the matching ContentActivity hook, chosen by the clicked view's id.
 */
package com.nd.android.pandareader.common.content;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The buttons of the title bar and the page bar.
 */
final class ContentClickListener implements View.OnClickListener {
    final ContentActivity activity;

    ContentClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A view with any other id matches no branch, so its click does nothing.
        int id = view.getId();
        if (id == R.id.content_back) {
            activity.onExit();
        } else if (id == R.id.content_extra) {
            activity.onExtraAction();
        } else if (id == R.id.content_prev) {
            activity.onPrevPageClick(view);
        } else if (id == R.id.content_next) {
            activity.onNextPageClick(view);
        } else if (id == R.id.content_jump) {
            activity.showJumpDialog();
        }
    }
}
