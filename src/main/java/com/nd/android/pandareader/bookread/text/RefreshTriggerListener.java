/*
 * Pull-to-refresh callback that restarts comment paging: it sets the owner's page counter to 1 and
 * reloads that page with the true flag, the same call PrimaryClickListener makes for an empty
 * list.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.shakeshare.ListRefreshListener;

final class RefreshTriggerListener implements ListRefreshListener {
    final ReadPanelController owner;

    RefreshTriggerListener(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // com.nd.android.pandareader.shakeshare.ListRefreshListener
    public final void onRefresh() {
        owner.commentPageNo = 1;
        owner.loadComments(owner.commentPageNo, true);
    }
}
