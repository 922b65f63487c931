/*
 * Fetches one page of comments on a worker thread and merges it into the controller's commentList.
 * It then reports to commentLoadHandler: 0 for state 10000, and 1 for a null result, another state
 * or an exception.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.netprotocol.NdDataHelper;

final class CommentLoadThread extends Thread {
	private final int pageIndex;
	private final boolean replaceExisting;

	final ReadPanelController owner;

	CommentLoadThread(final ReadPanelController owner, final int pageIndex, final boolean replaceExisting) {
		this.owner = owner;
		this.pageIndex = pageIndex;
		this.replaceExisting = replaceExisting;
	}

	@Override
	public final void run() {
		try {
			owner.commentData = NdDataHelper.getBookComments(
					owner.resId, owner.resType, pageIndex);
			if (owner.commentData != null) {
				if (owner.commentData.resultState == 10000) {
					// An empty page still sends 0 but leaves counts and the list untouched, so
					// replaceExisting has no effect then.
					if (owner.commentData.getCommentData() != null
							&& owner.commentData.getCommentData().size() > 0) {
						owner.commentCount = owner.commentData.recordNum;
						owner.commentTotal = owner.commentData.pageNum;
						// replaceExisting clears the list before appending, as for a reload.
						// Otherwise the page is added after earlier pages, for example page 2
						// after page 1's entries.
						if (replaceExisting) {
							owner.commentList.clear();
						}
						owner.commentList.addAll(owner.commentData.getCommentData());

					}
					owner.commentLoadHandler.sendEmptyMessage(0);
				} else {
					owner.commentLoadHandler.sendEmptyMessage(1);
				}
			} else {
				owner.commentLoadHandler.sendEmptyMessage(1);
			}
		} catch (Exception E) {
			owner.commentLoadHandler.sendEmptyMessage(1);
		}
	}
}
