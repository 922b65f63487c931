/*
 * Payment handler for the panda-coin action that reloads the given WebView when payment starts,
 * finishes or succeeds.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;

final class PayPandaCoinCallback extends PaymentHandler {
	final PayPandaCoinNdAction action;
	private final WebView webView;


	PayPandaCoinCallback(PayPandaCoinNdAction action, Activity activity,
			PaymentEntity paymentEntity, final WebView webView) {
		super(activity, paymentEntity);
		this.action = action;
		this.webView = webView;
	}

	/**
	 * Each reload is skipped when no WebView was given.
	 */
	@Override
	public final void startPayment() {
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * Results are ignored here; only the start, finished and success hooks refresh the page.
	 */
	@Override
	public final void onPaymentResult(ResultMessage resultMessage) {

	}

	@Override
	public final void onPaymentFinished(ResultMessage msg,
			PaymentEntity paymentEntity) {
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * Reports every payment entity as not payable.
	 */
	@Override
	public final boolean isPayable(PaymentEntity paymentEntity) {
		return false;
	}

    @Override
    public final void onPaymentSuccess(PaymentEntity entity) {
        if (webView != null) {
            webView.reload();
        }
    }
}
