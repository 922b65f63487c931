/*
 * Assembles a payment notice dialog from a fixed title, a message taken from a result or from a
 * fallback resource, and up to two optional buttons. Callers set the buttons first and then call
 * buildDialog, which reads the stored text ids and listeners. A button whose listener is null is
 * left off the dialog.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

public final class PaymentDialogBuilder {
    private Activity activity;

    private int positiveTextId;
    private DialogInterface.OnClickListener positiveListener;
    private int cancelTextId;
    private DialogInterface.OnClickListener cancelListener;

    public PaymentDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The result's own message text is preferred; a null result or an empty message falls back to
     * defaultMessageId. The builder is returned without being shown, so the caller decides when to
     * display it.
     */
    public final DialogBuilder buildDialog(ResultMessage resultMessage, int defaultMessageId) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setTitle(R.string.hite_humoral);

        if (resultMessage != null && !TextUtils.isEmpty(resultMessage.getMessage())) {
            dialogBuilder.setMessage(resultMessage.getMessage());
        } else {
            dialogBuilder.setMessage(defaultMessageId);
        }

        if (positiveListener != null) {
            dialogBuilder.setPositiveButton(positiveTextId, positiveListener);
        }

        if (cancelListener != null) {
            dialogBuilder.setNegativeButton(cancelTextId, cancelListener);
        }

        return dialogBuilder;
    }

    public final void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        this.positiveTextId = textId;
        this.positiveListener = listener;
    }

    /**
     * The cancel text is fixed to a shared string resource; the caller chooses only the listener.
     */
    public final void setCancelButton(DialogInterface.OnClickListener listener) {
        this.cancelTextId = R.string.common_button_cancel_2;
        this.cancelListener = listener;
    }
}
