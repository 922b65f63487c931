/*
 * Applies comment-page results to the comment panel on the handler's thread, using the
 * controller's commentData, commentList, commentAdapter and footer. Message 0 follows a completed
 * fetch: it refreshes the count hint and shows either the list or the no-comment placeholder.
 * Message 1 follows a failed fetch and shows a network-error placeholder only when nothing is
 * listed yet. Message 2 switches the footer to its loading look and starts loading commentPageNo.
 * Every message first hides the waiting indicator and ends the pull-to-refresh state.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.shakeshare.PullToRefreshListView;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class CommentListHandler extends Handler {
    final ReadPanelController owner;

    CommentListHandler(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        try {
            owner.activity.hideWaiting();
            PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) owner.activity.findViewById(R.id.commentListView);
            // Ending the refresh before the switch means even message 2 clears a pull-to-refresh
            // spinner.
            pullToRefreshListView.onRefreshComplete();
            switch (message.what) {
                case 0:
                    // rewardLoaded is cleared on message 0 and set on message 1, so it tracks
                    // whether the last comment result was a failure.
                    owner.rewardLoaded = false;
                    ((TextView) owner.activity.findViewById(R.id.tv_comment_count_hint)).setText(owner.activity.getString(R.string.comment_count_hint, Integer.valueOf(owner.commentCount)));
                    // State 10000 leads to the list path. Any other state shows the no-comment
                    // placeholder and makes the list invisible.
                    if (owner.commentData.resultState == 10000) {
                        // The adapter is attached only when the list goes from
                        // hidden to shown.
                        if (pullToRefreshListView.getVisibility() == View.GONE) {
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                            owner.commentListView.setAdapter(owner.commentAdapter);
                        }
                        // The adapter receives the whole accumulated commentList, which the load
                        // thread has appended to or replaced, not just the last page.
                        owner.commentAdapter.setComments(owner.commentList);
                        owner.commentAdapter.notifyDataSetChanged();
                        pullToRefreshListView.setVisibility(View.VISIBLE);
                        // An empty list keeps the list view shown but overlays the placeholder,
                        // padded from the controller's top padding.
                        if (owner.commentList.size() > 0) {
                            owner.activity.findViewById(R.id.layout_nobook).setVisibility(View.GONE);
                            owner.noBookShown = false;
                        } else {
                            owner.activity.findViewById(R.id.layout_nobook).setVisibility(View.VISIBLE);
                            owner.activity.findViewById(R.id.layout_nobook).setPadding(0, owner.getPanelTopPadding(), 0, 0);
                            owner.noBookShown = true;
                        }
                        ((TextView) owner.activity.findViewById(R.id.tv_tocomment)).setText(owner.activity.getString(R.string.to_comment));
                        // Once the current page reaches the server's page count, the footer is
                        // removed and load-more ends. For example, page 3 of 3 removes it.
                        if (owner.commentPageNo >= owner.commentData.pageNum) {
                            owner.commentListView.removeFooterView(owner.commentFooter);
                        }
                    } else {
                        ((ImageView) owner.activity.findViewById(R.id.img_comment_info)).setImageResource(R.drawable.comment_no_comment);
                        owner.activity.findViewById(R.id.layout_nobook).setVisibility(View.VISIBLE);
                        owner.activity.findViewById(R.id.layout_nobook).setPadding(0, owner.getPanelTopPadding(), 0, 0);
                        owner.noBookShown = true;
                        pullToRefreshListView.setVisibility(View.INVISIBLE);
                    }
                    // The footer returns to its idle look: load-more button shown, progress and
                    // status hidden.
                    if (owner.commentFooter != null) {
                        owner.commentFooter.findViewById(R.id.btn_loadmore).setVisibility(View.VISIBLE);
                        owner.commentFooter.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        owner.commentFooter.findViewById(R.id.tv_status).setVisibility(View.GONE);
                        return;
                    }
                    return;
                case 1:
                    owner.rewardLoaded = true;
                    // With comments already listed, a failure leaves the list as it is and only
                    // resets the footer.
                    if (owner.commentList.size() <= 0) {
                        ((TextView) owner.activity.findViewById(R.id.tv_tocomment)).setText(owner.activity.getString(R.string.try_again));
                        ((ImageView) owner.activity.findViewById(R.id.img_comment_info)).setImageResource(R.drawable.comment_network_error);
                        owner.activity.findViewById(R.id.layout_nobook).setVisibility(View.VISIBLE);
                        owner.activity.findViewById(R.id.layout_nobook).setPadding(0, owner.getPanelTopPadding(), 0, 0);
                        owner.noBookShown = true;
                        return;
                    }
                    if (owner.commentFooter != null) {
                        owner.commentFooter.findViewById(R.id.btn_loadmore).setVisibility(View.VISIBLE);
                        owner.commentFooter.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        owner.commentFooter.findViewById(R.id.tv_status).setVisibility(View.GONE);
                    }
                    return;
                // Expects commentPageNo to already hold the page to fetch. The load appends rather
                // than replaces existing comments.
                case 2:
                    owner.commentFooter.findViewById(R.id.btn_loadmore).setVisibility(View.GONE);
                    owner.commentFooter.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    owner.commentFooter.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                    owner.loadComments(owner.commentPageNo, false);
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }
}
