/*
 * Clicking this dialog button answers a page's JavaScript confirm() with true by confirming the
 * stored JsResult, then closes the dialog.
 */
package com.nd.android.pandareader.zone;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK on a page's confirm(): the script gets true.
 */
final class ConfirmOkListener implements DialogInterface.OnClickListener {
	final BookShopChromeClient client;
	/**
	 * The pending answer for one confirm() call from the page.
	 */
	private final JsResult result;
	ConfirmOkListener(BookShopChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.result.confirm();
		dialog.dismiss();
	}
}
