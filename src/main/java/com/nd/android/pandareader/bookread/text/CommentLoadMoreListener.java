/*
 * Handles a tap on the comment footer's load-more button: it hides the button, shows the progress
 * bar and status text, advances the owner's comment page counter by one and asks the owner to load
 * that page.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

final class CommentLoadMoreListener implements View.OnClickListener {
    final ReadPanelController owner;

    CommentLoadMoreListener(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        owner.commentFooter.findViewById(R.id.btn_loadmore).setVisibility(View.GONE);
        owner.commentFooter.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        owner.commentFooter.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
        ReadPanelController readPanelController = owner;
        ReadPanelController pagingOwner = owner;
        // The counter is stored on the owner before the load, so later paging starts from the page
        // just requested; for example, page 2 becomes 3 and loadComments(3, false) runs.
        int nextPage = pagingOwner.commentPageNo + 1;
        pagingOwner.commentPageNo = nextPage;
        readPanelController.loadComments(nextPage, false);
    }
}
