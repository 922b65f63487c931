/*
 * Sends a tap to one of three owner actions, checked in order. If rewards are loaded and the
 * comment list is empty, comments reload from page 1; otherwise the comment panel opens when
 * online, or no-book data loads when offline.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class PrimaryClickListener implements View.OnClickListener {
    final ReadPanelController owner;

    PrimaryClickListener(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (owner.rewardLoaded && owner.commentList.size() <= 0) {
            // The page counter is reset before the load so later paging continues from page 1.
            owner.commentPageNo = 1;
            owner.loadComments(owner.commentPageNo, true);
        } else if (owner.online) {
            owner.showCommentPanel();
        } else {
            owner.loadNoBookData();
        }
    }
}
