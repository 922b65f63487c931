/*
 * Listens to the animation that closes the nickname edit panel. At the start it takes focus off
 * the edit field. At the end it hides the edit background and the edit field with its clean
 * control, sets the notice text back to white with the length-limit message, and hides it. When
 * commitOnEnd is true it then submits the nickname through UserGradeActivity.submitNickName. It
 * clears limitNickLength last in every case.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader_rmjdmm.R;

final class CollapseAnimationListener implements Animation.AnimationListener {
    final UserGradeActivity activity;
    /**
     * Set by the caller: true submits the nickname once the panel has closed; false only closes
     * the panel.
     */
    private final boolean commitOnEnd;

    CollapseAnimationListener(UserGradeActivity userGradeActivity, boolean z) {
        this.activity = userGradeActivity;
        this.commitOnEnd = z;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (this.activity.hintEditBg != null) {
            this.activity.hintEditBg.setVisibility(View.INVISIBLE);
        }
        if (this.activity.noticeText != null) {
            this.activity.noticeText.setTextColor(this.activity.getResources().getColor(R.color.common_white));
            this.activity.noticeText.setText(R.string.usergrade_edit_limit);
            this.activity.noticeText.setVisibility(View.GONE);
        }
        if (this.activity.editWithClean != null) {
            this.activity.editWithClean.setVisibility(View.INVISIBLE);
        }
        if (this.commitOnEnd) {
            UserGradeActivity.submitNickName(this.activity);
        }
        // Runs whether or not a submit happened, so the length limit is off once the panel is
        // closed.
        this.activity.limitNickLength = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (this.activity.editView != null) {
            this.activity.editView.clearFocus();
        }
    }
}
