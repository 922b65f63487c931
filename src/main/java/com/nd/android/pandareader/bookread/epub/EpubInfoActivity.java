/*
 * Table-of-contents screen for an EPUB book that lists top-level chapters 20 per page, each with
 * its sub-chapters folded under it. loadContent starts ChapterLoadThread to read the chapter list
 * off the UI thread. ChapterLoadHandler then computes chapterCount, pageStarts and the last-read
 * page, and calls populateList. The page buttons and the jump box change currentPage and rebuild
 * the adapter for that page. Choosing a chapter without children either opens the reader or
 * returns the chapter index and path to the caller, and then finishes.
 */
package com.nd.android.pandareader.bookread.epub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;

public class EpubInfoActivity extends ContentActivity {
    /**
     * Filled by the loader thread, and read only after the handler message arrives.
     */
    EpubChapterList chapterList = null;
    int currentPage     = 1;    //当前页数
    /**
     * Number of top-level chapters. The page total is this divided by 20, rounded up.
     */
    int chapterCount    = 0;

    private EpubChapterAdapter adapter = null;

    String filePath                 = null;
    int lastReadIndex               = -1; // index of the last-read chapter
    private boolean alive           = false;
    private int      requestCode    = 0;
    
    /**
     * Integer data indices of the first top-level chapter of each page, in page order, as filled
     * by ChapterLoadHandler.
     */
    ArrayList pageStarts = new ArrayList();
    
    /**
     * Created during construction, so it posts loader results back to the thread that built the
     * activity.
     */
    Handler handler = new ChapterLoadHandler(this);
    
    /**
     * Builds a fresh adapter for currentPage. It finds the list index of the page's first
     * top-level chapter, then adds 20 top-level chapters with all sub-chapters between them.
     * Top-level items are collapsed and counted as the visible rows. If the last-read chapter is
     * on this page it becomes the selection, and when gotoNewPosition is set the list scrolls to
     * it.
     */
    void populateList(boolean gotoNewPosition){
        adapter = new EpubChapterAdapter(this);
        // For page 2 this is 20, which is then replaced by the list index of the 21st top-level
        // chapter. Page 1 starts at index 0.
        int startIndex = (currentPage - 1) * 20;
        if ( currentPage > 1 ) {
            int count = 0;
            for ( int i = 0, size = chapterList.getChapters().size(); i < size; i++ ) {
                if ( chapterList.getChapters().get(i).getLevel() == 1 ) {
                    if ( count == startIndex ) {
                        startIndex = i;
                        break;
                    }
                    count++;
                }
            }
        }
        int selectedPosition = -1;
        int count = 0;
        int i = startIndex;

        // i is one past the item being read, hence get(i - 1). Sub-chapters decrement n, so only
        // top-level chapters use up the 20 slots.
        for ( int n = 0; n < 20; n++ ) {
            i++;
            if ( i > chapterList.getChapters().size() ) {
                break;
            }
            EpubChapter ci  = chapterList.getChapters().get(i - 1); 
            Logger.debug(ci.getLevel());
            if( ci.getLevel() > 1) {
                n--;
            } else {
                ci.setExpanded(false);
                count++;
            }
            adapter.addItem(ci);
            
            if (i - 1 == lastReadIndex) {
                // Offset within this page's items, which is the data index the adapter expects.
                selectedPosition = (i - 1 - startIndex);
            }
        }
        
        // sub-chapters following the page's last top-level chapter also belong to this page
        while(true) {
            i++;
            if ( i > chapterList.getChapters().size() ) {
                break;
            }
            EpubChapter ci  = chapterList.getChapters().get(i - 1);
            if( ci.getLevel() > 1) {
                adapter.addItem(ci);
                if (i - 1 == lastReadIndex) {
                    selectedPosition = (i - 1 - startIndex);
                }
            }
            if ( ci.getLevel() <= 1 ) {
                break;
            }
        }
        // Only top-level rows are visible at first, so count equals the number of top-level
        // chapters added.
        adapter.setCount(count);
        // selectItem expands the selected chapter's ancestors and converts it to a row position,
        // or returns -1 if there is none.
        selectedPosition = adapter.selectItem(selectedPosition);
        listView.setAdapter(adapter);
        if ( gotoNewPosition ) {
            listView.setSelection(selectedPosition);
            listView.requestFocus();
        }
    }
    
    /**
     * Shows page/total with total = ceil(chapterCount/20), so 45 chapters on page 2 shows 2/3. The
     * buttons are labelled for wrap-around at either end.
     */
    final void updatePageInfo(int page) {
        if ( chapterCount % 20 == 0 ) {
            pageText.setText(page + "/" + chapterCount / 20);
        } else {
            pageText.setText(page + "/" + String.valueOf(chapterCount / 20 + 1));
        }
        if ( page <= 1 ) {
            prevButton.setText(getString(R.string.contents_last_page));
        } else {
            prevButton.setText(getString(R.string.prev_page));
        }
        if ( page * 20 >= chapterCount ) {
            nextButton.setText(getString(R.string.contents_first_page));
        } else {
            nextButton.setText(getString(R.string.next_page));
        }
    }

    /** Lets the loader handler reach the inherited protected helper. */
    final void showContentStateFromLoader(int state) {
        showContentState(state);
    }

    /** Lets the loader handler reach the inherited protected helper. */
    final void updateTabFromLoader(int tab) {
        updateTab(tab);
    }
    
    @Override
    protected final void onPrepare() {
        super.onPrepare();
    }

    /**
     * Steps back one page, wrapping from page 1 to the last page; with 45 chapters that is page 3.
     */
    @Override
    protected final void onPrevPageClick(View v) {
        super.onPrevPageClick(v);
        if ( currentPage > 1 )
            --currentPage;
        else {
            currentPage = chapterCount / 20;
            if ( chapterCount % 20 != 0 ) {
                ++currentPage;
            }
        }
        updatePageInfo(currentPage);
        populateList(false);
    }

    @Override
    protected final void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
    }

    /**
     * Selects the tapped chapter, then tries to expand or collapse it. The chapter is opened only
     * when toggleItem reports no change, that is, for a chapter without children that is not
     * expanded.
     */
    @Override
    protected final void onListItemClick(AdapterView parent, View view, int position, long id) {
        super.onListItemClick(parent, view, position, id);
        adapter.selectItem(adapter.toDataIndex(position));
        adapter.notifyDataSetChanged();
        if ( !adapter.toggleItem(position) ) {
            // The absolute chapter index is this page's first list index plus the row's data index
            // within the page's items, matching how populateList filled the adapter.
            int currentIndex = ((Integer)pageStarts.get(currentPage - 1)).intValue();
            int index = currentIndex + adapter.toDataIndex(position);
            
            if ( this.getIntent().getBooleanExtra("isFromExternal", false) ) { // 从外部打开，需要启动阅读器
                Intent intent = new Intent(this, TextViewerActivity.class);
                intent.putExtra("chapter_index", index);
                intent.putExtra("absolutePath", filePath);
                intent.putExtra("from", "filebrowser");
                intent.putExtra("sectOffset", 0);
                startActivity(intent);
            } else {
                // Otherwise the chosen chapter goes back to the calling activity as the result.
                Intent intent = new Intent();
                intent.putExtra("chapter_index", index);
                intent.putExtra("absolutePath", filePath);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }
    
    /**
     * Empty input is ignored, and a non-numeric entry makes Integer.parseInt throw. The page is
     * clamped to 1..last page: with 45 chapters 7 becomes 3, and with 40 chapters 3 becomes 2. The
     * list is rebuilt only if the page changes.
     */
    @Override
    protected final void onJumpToPage(String pageNumber) {
        super.onJumpToPage(pageNumber);
        if ( !pageNumber.equals("") ) {
            int page = Integer.parseInt(pageNumber);
            if ( page <= 0 ) {
                page = 1;
            }
            if ( page >= chapterCount / 20 + 1 ) {
                if ( chapterCount % 20 == 0 ) {
                    page = chapterCount / 20;
                } else {
                    page = chapterCount / 20 + 1;
                }
            }
            if ( page != currentPage ) {
                currentPage = page;
                updatePageInfo(currentPage);
                populateList(false);
            }
        }
    }

    @Override
    protected final void loadContent() {
        super.loadContent();
        (new ChapterLoadThread(this)).start();
    }

    /**
     * Advances while more top-level chapters lie beyond this page, and otherwise wraps to page 1.
     */
    @Override
    protected final void onNextPageClick(View v) {
        super.onNextPageClick(v);
        if ( currentPage * 20 < chapterCount ) {
            ++currentPage;
            updatePageInfo(currentPage);
            populateList(false);
        } else {
            currentPage = 1;
            updatePageInfo(currentPage);
            populateList(false);
        }
    }
    
    @Override
    protected final boolean onBackKey() {
        // The result code comes from the launching intent's key_end_content_list extra, defaulting
        // to 0.
        setResult(getIntent().getIntExtra("key_end_content_list",0));
        finish();
        return true;
    }

    @Override
    protected final void onExit() {
        super.onExit();
        setResult(getIntent().getIntExtra("key_end_content_list",0));
        finish();
    }

    @Override
    protected final void onExtraAction() {
        
    }

    @Override
    protected final void onReload() {
        super.onReload();

        if ( adapter != null )
            adapter.notifyDataSetChanged();
    }

    /**
     * Bookmark data is taken entirely from the launching intent, with type fixed at 1.
     */
    @Override
    protected final Bundle getBookmarkBundle() {
        Bundle markData = new Bundle();
        markData.putInt("type", 1);
        markData.putString("bookName", this.getIntent().getStringExtra("filepath"));
        markData.putString("bookID", this.getIntent().getStringExtra("markBookId"));
        markData.putString("url", this.getIntent().getStringExtra("key_primeval_url"));
        markData.putInt("chapterIndex", this.getIntent().getIntExtra("chapterIndex", -1));
        markData.putString("chapterName", this.getIntent().getStringExtra("chapterName"));
        return markData;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.epub_info;
    }

    @Override
    protected final Bundle getNoteBundle() {
        Bundle markData = new Bundle();
        
        String fileName        = this.getIntent().getStringExtra("filepath");
        String bookID        = this.getIntent().getStringExtra("markBookId");
        String url = this.getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = this.getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = this.getIntent().getStringExtra("chapterName");
        
        // With a file path the note refers to this book (type 1). Without one it falls back to
        // type 0, keyed by the booknoteids extra.
        if ( !TextUtils.isEmpty(fileName ) ) {
            markData.putInt("type", 1);
            markData.putString("bookName", fileName);
            markData.putString("bookID", bookID);
            markData.putString("url", url);
            markData.putInt("chapterIndex", chapterIndex);
            markData.putString("chapterName", chapterName);
        } else {
            markData.putInt("type", 0);
            markData.putString("bookName", this.getIntent().getStringExtra("booknoteids"));
        }
        return markData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // chapter_index seeds lastReadIndex before loading, and the handler may replace it from
        // the favorites record.
        filePath        = getIntent().getStringExtra("absolutePath");
        requestCode     = getIntent().getIntExtra("code_request_info_content", 0);
        lastReadIndex   = getIntent().getIntExtra("chapter_index", -1);
        alive = true;
        loadContent();
    }

    @Override
    public void onDestroy() {
        alive = false;
        super.onDestroy();
    }

    @Override
    public void onSkinChanged(boolean nightMode) {
        super.onSkinChanged(nightMode);
    }
}
