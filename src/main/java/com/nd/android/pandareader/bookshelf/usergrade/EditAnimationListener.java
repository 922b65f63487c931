/*
 * Counterpart of the collapse listener, for opening the nickname edit panel. The edit background
 * appears when the animation starts. When it ends, the edit field and notice text become visible,
 * and the field is filled with the current nickname, focused and given the soft keyboard, with the
 * cursor at the end.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.Selection;
import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader.misc.AppUtils;

final class EditAnimationListener implements Animation.AnimationListener {
    final UserGradeActivity activity;

    EditAnimationListener(UserGradeActivity userGradeActivity) {
        this.activity = userGradeActivity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (this.activity.editWithClean != null) {
            this.activity.editWithClean.setVisibility(View.VISIBLE);
        }
        if (this.activity.noticeText != null) {
            this.activity.noticeText.setVisibility(View.VISIBLE);
        }
        // Needs personalData, because the field is filled from its nickName. Without loaded data
        // the field keeps its old text and gets no focus or keyboard.
        if (this.activity.editView != null && this.activity.personalData != null) {
            this.activity.editView.setText(this.activity.personalData.nickName);
            this.activity.editView.requestFocus();
            this.activity.editView.requestFocusFromTouch();
            AppUtils.showSoftInput(this.activity.editView);
            // Places the cursor after the last character (after all 6 characters of a 6-character
            // nickname), so typing adds to the end.
            Selection.setSelection(this.activity.editView.getText(), this.activity.editView.getText().length());
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (this.activity.hintEditBg != null) {
            this.activity.hintEditBg.setVisibility(View.VISIBLE);
        }
    }
}
