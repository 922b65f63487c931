/*
 * Shows a CHM book's table of contents as a list and reports or opens the chosen entry. onCreate
 * parses the file at absolutePath into rawAdapter and quits if there is no adapter or at most one
 * entry. Otherwise loadContent starts RefreshThread, whose message makes IndexHandler install
 * rawAdapter directly or, above 20 entries, a PagedChmAdapter showing 20 rows a page. Page
 * buttons, the page-number jump and item clicks then go through chapterPager, which stays null in
 * the unpaged case. Paging wraps: previous on the first page goes to the last, and next on the
 * last goes to the first.
 */
package com.nd.android.pandareader.bookread.chm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.chm.index.ChmIndexLoader;
import com.nd.android.pandareader.bookread.chm.index.adapter.ChmIndexAdapter;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.parser.chm.ChmIndexParser;

/**
 * 章节索引管理。
 */
public class CHMIndex2Activity extends ContentActivity {
    /**
     * The selected entry from the chapter_index extra, as an absolute index; -1 when the extra is
     * absent.
     */
    int chapterIndex = -1;
    int currentPage = 0;
    /**
     * Created along with the activity, so it is bound to the thread that constructs the activity,
     * and RefreshThread's message is handled there.
     */
    Handler handler = new IndexHandler(this);
    /**
     * Null until IndexHandler runs, and it stays null when the index has 20 entries or fewer.
     */
    PagedChmAdapter chapterPager;
    ChmIndexAdapter rawAdapter;
    private String absolutePath;

    // 供 IndexHandler 调用父类的 protected 方法
    static void resetTopBar(CHMIndex2Activity activity) {
        activity.initTopBar(0);
    }

    static void resetBottomBar(CHMIndex2Activity activity) {
        activity.initBottomBar(0);
    }

    static void showList(CHMIndex2Activity activity) {
        activity.showContentState(STATE_SHOWN);
    }

    /**
     * Clamps page into 0..pageCount-1, shows that page from its top and relabels the buttons for
     * the wrap-around: prev reads contents_last_page on the first page, next reads
     * contents_first_page on the last. E.g. 45 entries give 3 pages, so goToPage(3) lands on page
     * 2 and the text reads 3/3.
     */
    private void goToPage(int page) {
        if (page < 0) page = 0;
        else if (page >= chapterPager.getPageCount())
            page = chapterPager.getPageCount() - 1;
        chapterPager.jumpToPage(page);
        listView.setSelection(0);
        chapterPager.notifyDataSetInvalidated();
        if (prevButton != null)
            prevButton.setText(page == 0 ? R.string.contents_last_page
                    : R.string.prev_page);
        if (nextButton != null)
            nextButton.setText(page == chapterPager.getPageCount() - 1 ? R.string.contents_first_page
                    : R.string.next_page);
        // The display is one-based, so page index 0 shows as 1/N.
        pageText.setText(chapterPager.getPageIndex() + 1 + "/"
                + chapterPager.getPageCount());
    }


    @Override
    protected final void onPrepare() {
        super.onPrepare();
    }


    @Override
    protected final void onStateChanged(int i) {
        super.onStateChanged(i);
    }

    @Override
    protected final void onPrevPageClick(View paramView) {
        super.onPrevPageClick(paramView);
        // previousPage returns false only on the first page; goToPage(getPageCount()) is then
        // clamped to the last page, which is the wrap-around.
        if (chapterPager.previousPage()) {
            listView.setSelection(0);
            chapterPager.notifyDataSetInvalidated();
            nextButton.setEnabled(true);
            pageText.setText(chapterPager.getPageIndex() + 1 + "/"
                    + chapterPager.getPageCount());
            if (!chapterPager.hasPreviousPage())
                prevButton.setText(R.string.contents_last_page);
            nextButton.setText(R.string.next_page);
        } else {
            goToPage(chapterPager.getPageCount());
        }
    }

    @Override
    protected final void onListScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
        super.onListScrollStateChanged(paramAbsListView, paramInt);
    }

    @Override
    protected final void onListItemClick(AdapterView paramAdapterView,
                           View paramView, int position, long paramLong) {
        super.onListItemClick(paramAdapterView, paramView, position, paramLong);
        if (chapterPager != null) {
            chapterPager.setSelectedPosition(position);
            chapterPager.notifyDataSetChanged();
        }
        // position is relative to the shown page; toAbsolutePosition adds pageIndex*20, e.g. row 3
        // on page 2 becomes entry 43. Without a pager the position is already absolute.
        int i = position;
        if (chapterPager != null)
            i = chapterPager.toAbsolutePosition(position);
        Intent intent;
        // When opened from outside, the chosen entry is shown by starting TextViewerActivity;
        // otherwise the caller gets RESULT_OK with the path and entry index. The activity finishes
        // either way.
        if (getIntent().getBooleanExtra("isFromExternal", false)) {
            intent = new Intent(this, TextViewerActivity.class);
            intent.putExtra("absolutePath", absolutePath);
            intent.putExtra("chapter_index", i);
            intent.putExtra("from", "filebrowser");
            intent.putExtra("sectOffset", 0);
            startActivity(intent);
        } else {
            intent = new Intent();
            intent.putExtra("absolutePath", absolutePath);
            intent.putExtra("chapter_index", i);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected final void onJumpToPage(String paramString) {
        super.onJumpToPage(paramString);
        // Empty input is ignored. The typed number is one-based; text that does not parse maps to
        // the page count and is clamped to the last page, and 0 or below goes to the first page.
        // Nothing reloads when the target is the current page.
        if (!paramString.equals("")) {
            chapterPager.getPageIndex();
            int n = 0;
            try {
                n = Integer.parseInt(paramString) - 1;
            } catch (NumberFormatException localNumberFormatException) {
                n = chapterPager.getPageCount();
                Logger.debug(localNumberFormatException);
            }
            if (n < 0)
                n = 0;
            else if (n >= chapterPager.getPageCount())
                n = chapterPager.getPageCount() - 1;
            if (n != chapterPager.getPageIndex()) goToPage(n);
        }
    }

    @Override
    protected final void loadContent() {
        super.loadContent();
        // The thread only posts an empty message, so the list setup in IndexHandler runs later on
        // the handler's thread, after the current callback has returned.
        new RefreshThread(this).start();
    }

    @Override
    protected final void onNextPageClick(View paramView) {
        super.onNextPageClick(paramView);
        // nextPage returns false only on the last page; goToPage(0) then wraps to the first.
        if (chapterPager.nextPage()) {
            listView.setSelection(0);
            chapterPager.notifyDataSetInvalidated();
            prevButton.setEnabled(true);
            pageText.setText(chapterPager.getPageIndex() + 1 + "/"
                    + chapterPager.getPageCount());
            if (!chapterPager.hasNextPage())
                nextButton.setText(R.string.contents_first_page);
            prevButton.setText(R.string.prev_page);
        } else {
            goToPage(0);
        }
    }

    @Override
    protected final boolean onBackKey() {
        // Hands the caller whatever result code came in the key_end_content_list extra, 0 when
        // absent.
        setResult(getIntent().getIntExtra("key_end_content_list", 0));
        finish();
        return true;
    }

    @Override
    protected final void onExit() {
        super.onExit();
        finish();
    }

    @Override
    protected final void onExtraAction() {

    }

    @Override
    protected final void onRestoreSelection() {
        super.onRestoreSelection();
        // chapterIndex is an absolute entry index, so it is applied to rawAdapter rather than to
        // the paged adapter.
        rawAdapter.setSelectedPosition(chapterIndex);
    }

    @Override
    protected final Bundle getBookmarkBundle() {
        // Copies the book's identity and current chapter from the launching intent; type is always
        // 1, and chapterIndex is -1 when the extra is absent.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("bookName", getIntent().getStringExtra("filepath"));
        bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
        bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
        bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));

        bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));

        return bundle;
    }

    @Override
    protected final Bundle getNoteBundle() {
        Bundle bundle = new Bundle();

        String mFilePath = getIntent().getStringExtra("filepath");
        String mBookID = getIntent().getStringExtra("markBookId");
        String mPrimevalURL = getIntent().getStringExtra("key_primeval_url");
        int mBookMarkIndex = getIntent().getIntExtra("chapterIndex", -1);


        String mChapterName = getIntent().getStringExtra("chapterName");
        // A non-empty filepath extra gives type 1 with the same fields as the bookmark bundle;
        // otherwise type 0 carries only the booknoteids extra as bookName.
        if (!TextUtils.isEmpty(mFilePath)) {
            bundle.putInt("type", 1);
            bundle.putString("bookName", mFilePath);
            bundle.putString("bookID", mBookID);
            bundle.putString("url", mPrimevalURL);
            bundle.putInt("chapterIndex", mBookMarkIndex);
            bundle.putString("chapterName", mChapterName);
        } else {
            bundle.putInt("type", 0);
            bundle.putString("bookName",
                    getIntent().getStringExtra("booknoteids"));
        }
        return bundle;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.chm_index2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        absolutePath = intent.getStringExtra("absolutePath");
        chapterIndex = intent.getIntExtra("chapter_index", -1);

        rawAdapter = ChmIndexLoader.createAdapter(ChmIndexParser.parse(absolutePath));
        // A null adapter or a count of 0 or 1 shows the unzip_fail toast and finishes before
        // loadContent, so later code can assume rawAdapter holds at least two entries.
        if (rawAdapter == null || rawAdapter.getCount() <= 1) {
            Toast.makeText(this, R.string.unzip_fail, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        loadContent();
    }

    @Override
    public void onSkinChanged(boolean paramBoolean) {
        super.onSkinChanged(paramBoolean);
    }
}
