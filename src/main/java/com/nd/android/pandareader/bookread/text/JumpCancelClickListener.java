/*
 * Cancel button of the jump dialog: it hides the soft keyboard from the jumpInput field and
 * dismisses the dialog without changing the reading position.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;

final class JumpCancelClickListener implements DialogInterface.OnClickListener {
    final JumpPercentClickListener owner;
    JumpCancelClickListener(JumpPercentClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        AppUtils.hideSoftInput(this.owner.activity.jumpInput);
        dialog.dismiss();
    }
}
