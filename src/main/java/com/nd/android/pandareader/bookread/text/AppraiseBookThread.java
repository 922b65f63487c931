/*
 * Worker thread that asks the network layer to appraise the book from the controller's author,
 * source and extra values. On result state 10000 it copies the returned id, name and type into the
 * controller. Whatever the outcome, including a caught exception, it then signals
 * rewardPostHandler: message 0 when the controller is online, 1 otherwise.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.NdDataHelper;

/**
 * get book id, name and type
 *
 */
final class AppraiseBookThread extends Thread {
	final ReadPanelController owner;
	AppraiseBookThread(final ReadPanelController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		try {			
			owner.bookInfoData = NdDataHelper.appraiseBookInfo(owner.resAuthor, owner.resSource, owner.resExtra);	
			
			if (owner.bookInfoData != null && owner.bookInfoData.resultState == 10000) {				
				// Runs before resId is replaced with the returned book id.
				owner.initLocalBookIdIfNeeded();
				owner.resId = owner.bookInfoData.bookId;				
				owner.bookName = owner.bookInfoData.bookName;
				owner.resType = owner.bookInfoData.resType;
			}
		} catch (Exception e) {
			Logger.debug(e);
		}

		if (owner.online) {
			owner.rewardPostHandler.sendEmptyMessage(0);
		} else {
			owner.rewardPostHandler.sendEmptyMessage(1);
		}
	}
}
