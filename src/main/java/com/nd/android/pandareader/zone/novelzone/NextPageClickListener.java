/*
 * Next-page button: on the last page it shows a toast. Otherwise it advances currentPage, hides
 * the list, shows the waiting display and loads the page on a NextPageLoadThread.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class NextPageClickListener implements View.OnClickListener {

    final CommonBookChapterActivity activity;
    
    NextPageClickListener(CommonBookChapterActivity commonBookChapterActivity)
    {
        activity = commonBookChapterActivity;
    }
    
    public final void onClick(View view)
    {
        if(activity.currentPage == activity.pageCount)
            Toast.makeText(activity.context, activity.getString(R.string.last_page), Toast.LENGTH_SHORT).show();
        else
        if(activity.currentPage < activity.pageCount)
        {
            // Runs only when currentPage is below pageCount; a value above pageCount matches
            // neither test and the click is ignored.
            activity.currentPage = 1 + activity.currentPage;
            activity.findViewById(R.id.chapterlist).setVisibility(View.GONE);
            activity.showWaiting(0);
            (new NextPageLoadThread(this)).start();
        }
    }
}
