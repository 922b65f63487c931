/*
 * Editor-action handler of the jump field that only hides the keyboard and never confirms the
 * jump.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.KeyEvent;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;

final class JumpInputEditorActionListener implements TextView.OnEditorActionListener {
    final JumpPercentClickListener owner;
    JumpInputEditorActionListener(JumpPercentClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // These are the EditorInfo codes for next, done, unspecified and go; any other action
        // returns false and gets default handling.
        if (i == 5 || i == 6 || i == 0 || i == 2) {
            AppUtils.hideSoftInput(this.owner.activity.jumpInput);
            return true;
        }
        return false;
    }
}
