/*
 * Downloads every chapter of a book, one chapter-list page at a time. prepare resets paging and
 * checks that a loader, book ID and folder name exist. Each downloadNext loads the next page,
 * fetches the chapters that lack a local file and updates totalPages from the loader. hasMore is
 * true while pageIndex has not passed totalPages, so the real page count is known only after the
 * first page has loaded.
 */
package com.nd.android.pandareader.zone.chapter;

import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareader.zone.novelzone.BookChapters;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader_rmjdmm.R;

public final class FreeChapterDownloadTask extends ChapterDownloader
{
    /**
     * Next page to load, 1-based. downloadNext advances it before processing, so during processing
     * it is one past the current page.
     */
    private int pageIndex;
    private int totalPages;

    public FreeChapterDownloadTask(String bookId, String bookName)
    {
        super(bookId, bookName);
        pageIndex = 1;
        totalPages = 1;
    }

    @Override
    public final boolean prepare()
    {
        pageIndex = 1;
        totalPages = 1;
        boolean flag = !((loader == null) || TextUtils.isEmpty(getBookId()) || TextUtils.isEmpty(getFolderName()));
        if(flag)
            ToastUtil.show(R.string.start_free_chapter_download);
        return flag;
    }

    @Override
    public final void onFinished()
    {
        super.onFinished();
        BatchDownloadManager.clearProgress();
    }

    @Override
    public final void downloadNext()
    {
        try
        {
            String bookId = getBookId();
            String listUrl = BookChapters.buildUrl(getChapterKey(), null, getBookId(), getFolderName(), getChapterTitle(), pageIndex);
            // Advanced before loading, so even a page that fails to load is not requested again by
            // a later call.
            pageIndex = 1 + pageIndex;
            ChapterItemData chapters[] = loader.loadChapters(listUrl, getBookId(), getFolderName());
            totalPages = loader.getPageNum();
            // An empty page counts as failure: the toast says network error when a connection
            // exists and connect failure otherwise, then an exception ends the call.
            if(chapters == null || chapters.length <= 0)
            {
                int messageId;
                if(DownloadManager.isNetworkAvailable())
                    messageId = R.string.network_error;
                else
                    messageId = R.string.common_message_netConnectFail;
                ToastUtil.show(messageId);
                throw new Exception("download fail!");
            }
            int processed = 0;
            ChapterItemData items[] = chapters;
            int count = chapters.length;
            for(int index = 0; index < count; index++)
            {
                ChapterItemData chapter = items[index];
                processed++;
                // Losing the connection mid-page aborts with an exception; the logged pageIndex is
                // already the following page.
                if(!DownloadManager.isNetworkAvailable())
                {
                    int page = pageIndex;
                    throw new Exception((new StringBuilder("net connect fail: bookname: ")).append(getFolderName()).append(", pageIndex: ").append(page).toString());
                }
                // Only chapters that are non-null, still needed and not yet stored are fetched.
                // Paid chapters already purchased go through purchaseChapter, and everything else
                // through downloadChapter.
                if(chapter != null && isNeeded(chapter) && TextUtils.isEmpty(BookChapters.resolveChapterPath(chapter)))
                {
                    if(chapter.isPaid() && PaymentUtils.isChapterPurchased(bookId, chapter))
                        purchaseChapter(chapter);
                    else
                        downloadChapter(chapter);
                    String key = BatchDownloadManager.buildKey(chapter.getUrl(), chapter.getFilePath());
                    BatchDownloadManager.removeProgress(key);
                    if(callback != null)
                        callback.onProgress(chapter.getFileSize(), key);
                    // The running check sits inside the fetch branch, so a stop takes effect after
                    // the next fetched chapter.
                    if(!running)
                        break;
                }
                if(callback != null)
                {
                    // The percent is this page's done share spread over all pages, plus the full
                    // pages before it. Example: totalPages 4, on page 2 (pageIndex 3), with 10 of
                    // 20 processed: 1000/20/4 = 12, plus 100*1/4 = 25, gives 37.
                    int i = (int)(((float)(processed * 100) / (float)chapters.length) / (float)totalPages);
                    if(pageIndex > 2)
                        i += (100 * (-2 + pageIndex)) / totalPages;
                    callback.onWait(i);
                    BatchDownloadManager.setTotal(i);
                }
            }

            if(callback != null && running)
            {
                // At page end the total jumps to the completed-page share; page 2 of 4 gives
                // 100*2/4 = 50.
                int k = (100 * (-1 + pageIndex)) / totalPages;
                callback.onWait(k);
                BatchDownloadManager.setTotal(k);
            }
        }
        catch(Throwable thrown)
        {
            // rethrow never returns, and writing throw lets the compiler see the method end here.
            throw rethrow(thrown);
        }
    }

    @Override
    public final boolean hasMore()
    {
        if(pageIndex <= totalPages)
            return true;
        else
            return false;
    }

    @Override
    public final String getChapterKey()
    {
        // Falls back to a key built from the book ID and chapter URL when the base class has none.
        return TextUtils.isEmpty(super.getChapterKey()) ? UrlBuilder.buildChapterKey(getBookId(), getChapterUrl()) : super.getChapterKey();
    }

    // Passes checked exceptions on without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
