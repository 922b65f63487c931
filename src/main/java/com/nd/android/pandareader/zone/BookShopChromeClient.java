/*
 * Routes JavaScript dialogs from book shop pages into native UI: alerts become toasts, and
 * confirms become a dialog whose buttons get the JsResult through listener objects.
 */
package com.nd.android.pandareader.zone;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

public final class BookShopChromeClient extends WebChromeClient {
	final BookShopActivity activity;
	public BookShopChromeClient(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		ToastUtil.show(message);
		// Confirming at once lets the page's script go on, and returning true tells the WebView
		// that the alert was handled here.
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		(new DialogBuilder(this.activity))
				.setTitle(this.activity.getResources().getString(R.string.title_listen_dialog))
				.setMessage(message)
				.setPositiveButton(this.activity.getResources().getString(R.string.OK), new ConfirmOkListener(this, result))
				.setNegativeButton(this.activity.getResources().getString(R.string.cancel), new ConfirmCancelListener(this, result))
				.create().show();
		
		// True means this dialog replaces the WebView's own, and the JsResult is left to the two
		// button listeners.
		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}
}
