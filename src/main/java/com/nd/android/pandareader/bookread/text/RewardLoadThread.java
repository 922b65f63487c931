/*
 * Follows the same pattern as the comment and note loaders. The fetched page is stored in
 * rewardData, and a non-empty page updates rewardCount, rewardTotal and rewardList on the
 * controller before the handler is told.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.netprotocol.NdDataHelper;

/**
 * Fetches one reward page on a worker thread. It sends 0 to rewardListHandler on success and 1 on
 * a null result, another state or an exception.
 */
final class RewardLoadThread extends Thread {
	private final int pageIndex;
	private final boolean replaceExisting;

	final ReadPanelController owner;

	RewardLoadThread(final ReadPanelController owner, final int pageIndex, final boolean replaceExisting) {
		this.owner = owner;
		this.pageIndex = pageIndex;
		this.replaceExisting = replaceExisting;
	}

	@Override
	public final void run() {
		try {
			// rewardData is written here on the worker thread, before any message is sent, and the
			// handler reads it afterwards.
			owner.rewardData = NdDataHelper.getBookRewards(
					owner.resId, owner.resType, pageIndex);
			if (owner.rewardData != null) {
				if (owner.rewardData.resultState == 10000) {
					// An empty page leaves count, total and list unchanged yet still sends 0, so
					// the handler shows the previous list.
					if (owner.rewardData.getRewardData() != null
							&& owner.rewardData.getRewardData().size() > 0) {
						owner.rewardCount = owner.rewardData.recordNum;
						owner.rewardTotal = owner.rewardData.pageNum;
						// replaceExisting clears rewardList first, as for a reload. Otherwise the
						// page is appended, for example page 2 after page 1's entries.
						if (replaceExisting) {
							owner.rewardList.clear();
						}
						owner.rewardList.addAll(owner.rewardData.getRewardData());

					}
					owner.rewardListHandler.sendEmptyMessage(0);
				} else {
					owner.rewardListHandler.sendEmptyMessage(1);
				}
			} else {
				owner.rewardListHandler.sendEmptyMessage(1);
			}
		} catch (Exception E) {
			owner.rewardListHandler.sendEmptyMessage(1);
		}
	}
}
