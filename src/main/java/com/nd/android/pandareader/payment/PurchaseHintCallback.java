/*
 * Connects the payment flow started from PurchaseHintActivity back to that activity and closes it
 * with a result code for its caller. The handler reaches the activity through the listener that
 * created it. RESULT_CANCELED is set when payment starts or a payment result arrives. RESULT_OK is
 * set when payment finishes or succeeds, and also when the book file already exists, in which case
 * that file is opened instead.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;

import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

final class PurchaseHintCallback extends PaymentHandler {
    final PurchaseHintClickListener listener;

    PurchaseHintCallback(PurchaseHintClickListener listener, Activity activity, PaymentEntity entity) {
        super(activity, entity);
        this.listener = listener;
    }

    @Override
    public final void startPayment() {
        BaseBrowserActivity.notifyPaymentChanged();

        listener.hintActivity.setResult(Activity.RESULT_CANCELED);
        listener.hintActivity.finish();
    }

    @Override
    public final void onPaymentResult(ResultMessage resultMessage) {
        listener.hintActivity.setResult(Activity.RESULT_CANCELED);
        listener.hintActivity.finish();
    }

    @Override
    public final void onPaymentFinished(ResultMessage resultMessage, PaymentEntity PE) {
        BaseBrowserActivity.notifyPaymentChanged();
        
        listener.hintActivity.setResult(Activity.RESULT_OK);
        listener.hintActivity.finish();
    }

    @Override
    public final boolean isPayable(PaymentEntity entity) {
        boolean result = false;
        
        // Returns true only when the entity's file already exists under the resolved book path;
        // the file is then opened and the activity finishes with OK. A false result leaves the
        // activity open.
        String filePath = BookFileUtils.resolvePath(entity.getFileName());
        File file = new File(filePath);
        if (file.exists()) {
            result = true;
            
            listener.hintActivity.fileOpener.openFile(file);

            listener.hintActivity.setResult(Activity.RESULT_OK);
            listener.hintActivity.finish();
        }
        
        return result;
    }

    @Override
    public final void onPaymentSuccess(PaymentEntity entity) {
        listener.hintActivity.setResult(Activity.RESULT_OK);
        listener.hintActivity.finish();
    }
}
