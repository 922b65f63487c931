/*
 * Positive button of the jump dialog: when pressed, it reads the number field and passes the
 * trimmed text, unparsed and possibly empty, to onJumpToPage.
 */
package com.nd.android.pandareader.common.content;

import android.content.DialogInterface;
import android.widget.EditText;

final class JumpInputListener implements DialogInterface.OnClickListener {
    final ContentActivity activity;
    private final EditText input;

    JumpInputListener(ContentActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onJumpToPage(input.getText().toString().trim());
    }
}
