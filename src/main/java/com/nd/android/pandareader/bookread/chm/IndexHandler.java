/*
 * Finishes building the contents list once RefreshThread's message arrives. More than 20 entries
 * get a PagedChmAdapter positioned on the page that holds chapterIndex; 20 or fewer use rawAdapter
 * directly with the page bar hidden. The list is then shown, and the prev and next labels are set
 * to match the wrap-around the page buttons perform.
 */
package com.nd.android.pandareader.bookread.chm;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

final class IndexHandler extends Handler {
    final CHMIndex2Activity activity;

    IndexHandler(CHMIndex2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (activity.rawAdapter.getCount() > 20) {
            activity.chapterPager = new PagedChmAdapter(activity.rawAdapter);
            // Moves to chapterIndex's page, replacing the page the constructor chose from the
            // source's selection; e.g. chapterIndex 45 opens page 2 and scrolls to row 5.
            activity.chapterPager.seekTo(activity.chapterIndex);
            activity.currentPage = activity.chapterPager.getPageCount();
            activity.listView.setAdapter(activity.chapterPager);
            activity.listView.setSelection(activity.chapterPager.getPositionInPage());
            activity.listView.requestFocus();
            CHMIndex2Activity.resetTopBar(activity);
            CHMIndex2Activity.resetBottomBar(activity);
            activity.pageText.setText(activity.chapterPager.getPageIndex() + 1 + "/"
                    + activity.chapterPager.getPageCount());
        } else {
            activity.rawAdapter.itemHeight = AppUtils.dipToPx(60.0F);
            activity.listView.setAdapter(activity.rawAdapter);
            activity.listView.setSelection(activity.rawAdapter.getSelectedPosition());

            activity.listView.requestFocus();
            CHMIndex2Activity.resetTopBar(activity);
            CHMIndex2Activity.resetBottomBar(activity);

            activity.pageBar.setVisibility(View.GONE);
        }
        CHMIndex2Activity.showList(activity);
        // An index below 20 means the first page, where prev wraps to the last. Next gets the wrap
        // label when chapterIndex is on the last page, e.g. any index from 40 on for 45 entries in
        // 3 pages; without a pager it keeps next_page.
        if (activity.chapterIndex < 20) {
            activity.prevButton.setText(activity.getString(R.string.contents_last_page));
        } else {
            activity.prevButton.setText(activity.getString(R.string.prev_page));
        }
        if ((activity.chapterPager != null)
                && (activity.chapterIndex >= (activity.chapterPager
                .getPageCount() - 1) * 20)) {
            activity.nextButton.setText(activity.getString(R.string.contents_first_page));
        } else {
            activity.nextButton.setText(activity.getString(R.string.next_page));
        }
    }
}
