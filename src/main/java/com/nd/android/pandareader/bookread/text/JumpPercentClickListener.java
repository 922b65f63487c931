/*
 * Click handler that builds and shows the percent-jump dialog. It inflates the input field into
 * activity.jumpInput, prefills it from jumpHint and attaches the text watcher of the activity. It
 * also attaches the editor, confirm and cancel listeners, which read the field back through
 * owner.activity. The dialog is stored in activity.jumpDialog, and the soft keyboard is requested
 * with a 300 ms argument.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

final class JumpPercentClickListener implements View.OnClickListener {
    final TextViewerActivity activity;
    JumpPercentClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setTitle(R.string.jump);
        View v = LayoutInflater.from(this.activity).inflate(R.layout.jump_percent, null);
        this.activity.jumpInput = (EditText) v.findViewById(R.id.input_percent);
        String progress = this.activity.jumpHint.getText().toString();
        // The last character of the hint is dropped, so a hint of 37.2% fills 37.2; an empty hint
        // makes substring throw.
        this.activity.jumpInput.setText(progress.substring(0, progress.length() - 1));
        if (this.activity.jumpInput.getText() instanceof Spannable) {
            // The caret is placed at the end of the prefilled text.
            Selection.setSelection(this.activity.jumpInput.getText(),this.activity.jumpInput.getText().toString().length());
        }
        this.activity.jumpInput.addTextChangedListener(this.activity.inputWatcher);
        this.activity.jumpInput.setOnEditorActionListener(new JumpInputEditorActionListener(this));
        builder.setPositiveButton(R.string.common_button_confirm, new JumpConfirmClickListener(this));
        builder.setNegativeButton(R.string.common_button_cancel, new JumpCancelClickListener(this));
        builder.setView(v);
        this.activity.jumpDialog = builder.create();
        this.activity.jumpDialog.show();
        AppUtils.showSoftInput(this.activity.jumpInput, 300l);
    }
}
