/*
 * Finishes chapter loading on the activity's handler thread once the loader thread has stored the
 * chapter list. It counts top-level chapters, records where each page of 20 starts, and sets the
 * page label and button captions. It then looks up the book in the favorites store to find the
 * last-read chapter and the page that contains it. Finally it redraws the page info and list and
 * switches the content state and tab, all through fields and helpers of the owning activity.
 */
package com.nd.android.pandareader.bookread.epub;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class ChapterLoadHandler extends Handler {
    final EpubInfoActivity activity;

    ChapterLoadHandler(EpubInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only level 1 chapters count towards paging. pageStarts gets the chapter-list index of
        // the 1st, 21st, 41st... top-level chapter, so 45 top-level chapters give three entries
        // and a label of 1/3.
        activity.chapterCount = 0;
        for (int i = 0, size = activity.chapterList.getChapters().size(); i < size; i++ ) {
            if ( activity.chapterList.getChapters().get(i).getLevel() == 1) {
                if ( activity.chapterCount % 20 == 0 ) {
                    activity.pageStarts.add(new Integer(i));
                }
                activity.chapterCount++;
            }
        }
        // The jump control is shown only when there is more than one page.
        if ( activity.chapterCount > 20 ) {
            activity.jumpButton.setVisibility(View.VISIBLE);
        } else {
            activity.jumpButton.setVisibility(View.GONE);
        }

        if ( activity.chapterCount % 20 == 0 ) {
            activity.pageText.setText("1/" + activity.chapterCount / 20);
        } else {
            activity.pageText.setText("1/" + String.valueOf(activity.chapterCount / 20 + 1));
        }
        
        // Captions wrap around: on page 1 the previous button is labelled as going to the last
        // page, and on the final page the next button is labelled as going to the first.
        if ( activity.currentPage <= 1) {
            activity.prevButton.setText(activity.getString(R.string.contents_last_page));
        } else {
            activity.prevButton.setText(activity.getString(R.string.prev_page));
        }
        
        if ( activity.currentPage * 20 >= activity.chapterCount ) {
            activity.nextButton.setText(activity.getString(R.string.contents_first_page));
        } else {
            activity.nextButton.setText(activity.getString(R.string.next_page));
        }
        
        FavoriteDao mDao = null;
        Cursor cursor = null;
        try{
            mDao = new FavoriteDao();
            mDao.open();
            cursor = mDao.queryByBook(activity.chapterList.getBookName());
            if(cursor != null && cursor.getCount() > 0 ){
                cursor.moveToFirst();
                // Column 8 of the favorites row holds a path, and its file-name part is matched
                // against the end of each chapter name.
                String epubPath = cursor.getString(8);
                
                String epubFileName = epubPath.substring(epubPath.lastIndexOf('/') + 1);
                int j = 0, size = activity.chapterList.getChapters().size();
                for (j = 0; j < size; j++) {
                    if (activity.chapterList.getChapters().get(j).getName().endsWith(epubFileName)) {
                        activity.lastReadIndex = j;
                        // 找到索引之后要找页数
                        
                        if ( activity.pageStarts.size() > 1 ) {
                            // Searches pageStarts backwards for the last page start not after
                            // lastReadIndex, then adds one to get the 1-based page. For example,
                            // starts [0, 25, 52] and index 30 give page 2. With a single page,
                            // currentPage is left unchanged.
                            activity.currentPage = activity.pageStarts.size() - 1;
                            while ( activity.currentPage > 0 && activity.lastReadIndex < ((Integer)activity.pageStarts.get(activity.currentPage)).intValue() ) {
                                activity.currentPage--;
                            }
                            ++activity.currentPage;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A lookup failure is only logged, so the list still opens on the current page.
            Logger.error(e);
        } finally {
            // The cursor and DAO are closed on every path, including after an exception.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
            if(mDao != null && mDao.isOpen()){
                mDao.close();
            }
        }
        
        // Recomputes the page label with the page found above, replacing the 1/N text set earlier.
        activity.updatePageInfo(activity.currentPage);
        activity.populateList(true);
        activity.showContentStateFromLoader(0);
        activity.updateTabFromLoader(0);
    }
}
