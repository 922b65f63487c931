/*
 * Hide callback of the comment panel that undoes what CommentPanelShowListener set up. It restores
 * the width of the drawer content, hides the drawer and the close button, and detaches
 * commentView. It then releases and drops the comment panel and reapplies the full-screen setting.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.ViewGroup;

import com.nd.android.pandareader_rmjdmm.R;

final class CommentPanelHideListener implements CommentPanelHideCallback {
    final TextViewerActivity activity;
    CommentPanelHideListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHidden() {
        if (this.activity.isWaiting()) {
            this.activity.hideWaiting();
        }
        // Gone, so the drawer takes no layout space while hidden.
        this.activity.drawer.setVisibility(View.GONE);
        View content = this.activity.drawer.getContent();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // pageCount holds the width saved by the show callback, which had set that width to 0.
        lp.width = this.activity.pageCount;
        content.setLayoutParams(lp);
        View btnClose = this.activity.drawer.getHandle().findViewById(R.id.btn_close_comment);
        if (btnClose != null) {
            btnClose.setVisibility(View.GONE);
        }
        this.activity.bottomPanel2.removeView(this.activity.commentView);
        if (this.activity.textDraw != null) {
            this.activity.textDraw.setCommentShowing(false);
        }
        this.activity.commentPanel.releaseAdapters();
        // After releaseAdapters the activity holds no comment panel until one is set again.
        this.activity.commentPanel = null;

        if (this.activity.commonConfig != null) {
            this.activity.commonConfig.setFullScreen(this.activity.settings.isFullScreen());
        }
    }
}
