/*
 * Starts a payment check when the purchase hint dialog is confirmed, after dismissing the dialog.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

final class PurchaseHintClickListener implements DialogInterface.OnClickListener {
    final PurchaseHintActivity hintActivity;

    PurchaseHintClickListener(PurchaseHintActivity activity) {
        this.hintActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The new handler is stored on the activity before the check starts, and it receives the
        // activity's params as its file path.
        hintActivity.paymentHandler = new PurchaseHintCallback(this, hintActivity, hintActivity.paymentEntity);
        hintActivity.paymentHandler.setFilePath(hintActivity.params);
        hintActivity.paymentHandler.startPayCheck();
    }
}
