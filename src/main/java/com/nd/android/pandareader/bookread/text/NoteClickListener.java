/*
 * Bookmark toggle for the current page. It logs a bookmark event, then deletes an existing mark or
 * inserts a new one, and updates the bookmark icon only when deleteFavorite or insertFavorite
 * reports success.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

final class NoteClickListener implements View.OnClickListener {
    final TextViewerActivity activity;
    NoteClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String bookmark = "";
        AppConstants.onEvent(this.activity, AppConstants.EVENT_READER_BOOKMARK, AppConstants.LABEL_READER_BOOKMARK);
        if (this.activity.hasFavorite()) {
            // A mark on this page is removed, which is reported and resets the bookmark icon.
            if (this.activity.deleteFavorite()) {
                ToastUtil.show(R.string.textBrowser_label_deleteSuccess, 17);
                this.activity.setBookmarkNormal();
            }
        } else {
            // Every turn-page mode reads the page text the same way, through getPageText.
            switch (this.activity.settings.getTurnPageMode()) {
                case 0:
                    bookmark = this.activity.textDraw.getPageText();
                    break;
                case 1:
                    bookmark = this.activity.textDraw.getPageText();
                    break;
                default:
                    bookmark = this.activity.textDraw.getPageText();
                    break;
            }
            // savedPageIndex is updated before insertFavorite runs, even if the insert then fails.
            this.activity.savedPageIndex = this.activity.textDraw.getPageOffset();
            String preview = bookmark.trim().replace('\n', ' ');
            // The read location comes from the page in mode 0 and from the scroll position
            // otherwise.
            long readLocation = this.activity.settings.getTurnPageMode() == 0 ? this.activity.textDraw.getPageLocation() : this.activity.textDraw.getScrollLocation();
            if (this.activity.insertFavorite()) {
                this.activity.setBookmarkSelected();
            }
        }
    }
}
