/*
 * Show callback of the comment panel: it stores the width of the drawer content in
 * activity.pageCount, collapses that width to 0, shows the close button and posts message 0 to
 * autoPageHandler after 140 ms.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.ViewGroup;

import com.nd.android.pandareader_rmjdmm.R;

final class CommentPanelShowListener implements CommentPanelShowCallback {
    final TextViewerActivity activity;
    CommentPanelShowListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShown() {
        View content = this.activity.drawer.getContent();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // The width is saved here so the hide callback can restore it.
        this.activity.pageCount = lp.width;
        lp.width = 0;
        content.setLayoutParams(lp);
        View btnClose = this.activity.drawer.getHandle().findViewById(R.id.btn_close_comment);
        if (btnClose != null) {
            btnClose.setVisibility(View.VISIBLE);
        }
        this.activity.autoPageHandler.sendEmptyMessageDelayed(0, 140);
    }
}
