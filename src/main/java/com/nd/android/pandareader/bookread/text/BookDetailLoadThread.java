/*
 * Fetches book detail for the controller's resId and resType on a worker thread and stores it in
 * detailData. It then sends rewardHandler 0 for result state 10000, or 1 for a null result,
 * another state or an exception.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.netprotocol.NdDataHelper;

final class BookDetailLoadThread extends Thread {

	final ReadPanelController owner;

	BookDetailLoadThread(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			owner.detailData = NdDataHelper.getBookDetail(
					owner.resId, owner.resType);
			if (owner.detailData != null) {
				if (owner.detailData.resultState == 10000) {
					owner.rewardHandler.sendEmptyMessage(0);
				} else {
					owner.rewardHandler.sendEmptyMessage(1);
				}
			} else {
				owner.rewardHandler.sendEmptyMessage(1);
			}
		} catch (Exception E) {
			owner.rewardHandler.sendEmptyMessage(1);
		}
	}
}
