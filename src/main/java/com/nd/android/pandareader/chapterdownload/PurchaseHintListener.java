/*
 * Keeps the purchase hint preference in step with the dialog checkbox: checking it turns the hint
 * off and unchecking turns it on.
 */
package com.nd.android.pandareader.chapterdownload;

import android.widget.CompoundButton;

import com.nd.android.pandareader.misc.AppUtils;

final class PurchaseHintListener implements CompoundButton.OnCheckedChangeListener {
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppUtils.setShowPurchaseHint(!isChecked);
	}
}
