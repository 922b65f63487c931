/*
 * Downloads a chosen range of chapters in two phases. onChaptersAdded collects up to 20 chapters
 * without a local file into pendingChapters. prepare or canStart then send the paid ones' URLs to
 * the server as gzipped XML; prepare buys them, keeps the returned URL map in purchasedMap, drops
 * paid chapters the reply lacks and resets currentIndex and totalCount. downloadNext then fetches
 * one queued chapter per call, using purchasedMap for paid ones, until hasMore is false, and
 * reports progress to the callback and to BatchDownloadManager's total.
 */
package com.nd.android.pandareader.zone.chapter;

import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareader.zone.novelzone.BookChapters;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class PaidChapterDownloadTask extends ChapterDownloader
{
    /**
     * XML request body built from the paid chapters in pendingChapters; prepare and canStart each
     * rebuild it.
     */
    private String chapterKeys;
    /**
     * Position in the chapter page handed to onChaptersAdded where scanning starts; set by
     * setRange.
     */
    private int startIndex = -1;
    private int startPage = 1;
    private int endPage = 1;
    private int pageSize = 0;
    private int currentIndex;
    private int totalCount;
    /**
     * Reply from a successful batch purchase, mapping each chapter URL to the URL its file is
     * downloaded from.
     */
    private HashMap purchasedMap;

    public PaidChapterDownloadTask(String bookId, String bookName){
        super(bookId, bookName);
    }

    /**
     * Queues a chapter only when it has no resolved local path; the result of add is what the
     * 20-chapter counter counts.
     */
    private boolean shouldDownload(ChapterItemData chapterInfo){
        if(chapterInfo == null)
            return false;
        return TextUtils.isEmpty(BookChapters.resolveChapterPath(chapterInfo)) ? pendingChapters.add(chapterInfo) : false;
    }

    public final void setRange(int beginIndex, int beginPage, int finishPage, int pageSize){
        startIndex = beginIndex;
        startPage = beginPage;
        endPage = finishPage;
        this.pageSize = pageSize;
    }

    /**
     * Refills pendingChapters from scratch, with at most 20 chapters. It scans files from
     * startIndex; if 20 are not reached there, it loads pages startPage+1 through endPage and
     * scans each in full. If files is null or empty, or startIndex is past its end, loading begins
     * at startPage itself. Example: startPage 2, endPage 4 and 5 chapters queued from files, so
     * pages 3 and 4 are loaded until 20 are queued.
     */
    @Override
    public final void onChaptersAdded(ChapterItemData files[], String baseUrl){
        setBaseUrl(baseUrl);
        pendingChapters = new ArrayList<ChapterItemData>(20);
        int totalNow = 0;
        boolean isNextPage = false;
        if(files != null && files.length > 0 && startIndex <= files.length){
            for(int i = startIndex; i < files.length; i++){
                if(!shouldDownload(files[i]))
                    continue;
                totalNow++;
                // Reaching 20 returns at once, so no further pages are loaded.
                if(totalNow >= 20)
                    return;
            }

            isNextPage = true;
        }

        int loadedPage = startPage;
        if(isNextPage)
            loadedPage += 1;

        if(totalNow >= 20 || loadedPage > endPage) return;
        for(int j = loadedPage; j <= endPage; j++){
            String listUrl = BookChapters.buildUrl(getChapterKey(), null, getBookId(), getFolderName(), getChapterTitle(), j);
            ChapterItemData savedFiles[] = loader.loadChapters(listUrl, getBookId(), getFolderName());
            // A page that comes back empty is skipped rather than treated as failure.
            if(savedFiles == null || savedFiles.length <= 0)
                continue;
            for(int k= 0; k < savedFiles.length; k++)
            {
                if(!shouldDownload(savedFiles[k]))
                    continue;
                totalNow++;
                if(totalNow >= 20)
                    return;
            }

        }
    }

    /**
     * Buys the paid chapters in pendingChapters. With none it returns true without a request. Code
     * 5 means success: purchased IDs are cached, and paid chapters missing from the reply are
     * removed so downloadNext only looks up URLs the reply contains. Any other code returns false
     * after an optional toast and passes the message to the callback. In every case currentIndex
     * and totalCount are reset from pendingChapters.
     */
    @Override
    public final boolean prepare()
    {
        boolean flag = false;
        chapterKeys = BatchDownloadManager.buildBookListHtml(pendingChapters);
        if(TextUtils.isEmpty(chapterKeys))
        {
            flag = true;
            ToastUtil.show(R.string.start_free_chapter_download);
        } else
        {
            chapterKeys = BatchDownloadManager.wrapXml(chapterKeys);
			String url = UrlBuilder.buildBatchPurchaseUrl(null, chapterKeys, getBookId(), getChapterUrl(), false);
			String fileName = BookFileUtils.resolvePath("/temp/download.xml");
            ResultMessage resultmessage = PaymentUtils.requestBatchPurchase(url, BatchDownloadManager.compressToBytes(chapterKeys), fileName, true);
            Logger.debug((new StringBuilder()).append("$$  >>>: Result:").append(resultmessage.getCode()).toString());
            if(resultmessage.getCode() == 5)
            {
                purchasedMap = resultmessage.getResultMap();
                if(purchasedMap != null && !purchasedMap.isEmpty())
                    PaymentUtils.cacheChapterIds(getBookId(), purchasedMap.keySet());
                ArrayList arraylist = new ArrayList(pendingChapters.size());
                for(Iterator iterator = pendingChapters.iterator(); iterator.hasNext();)
                {
                    ChapterItemData chapterinfo = (ChapterItemData)iterator.next();
                    if(chapterinfo != null && chapterinfo.isPaid())
                    {
                        String chapterUrl = chapterinfo.getUrl();
                        if(!purchasedMap.containsKey(chapterUrl))
                            arraylist.add(chapterinfo);
                    }
                }

                pendingChapters.removeAll(arraylist);
                flag = true;
                ToastUtil.show(R.string.start_free_chapter_download);
            } else
            {
                if(resultmessage.getCode() == -12)
                {
                    String errorCode = resultmessage.getStateCode();
                    if(StringChecker.isNumeric(errorCode))
                    {
                        int i = Integer.parseInt(errorCode);
                        // States 4 and 10 get no toast here; they are the states dispatchMessage
                        // turns into the login and recharge prompts.
                        if(!(i == 4 || i == 10))
                            ToastUtil.show(R.string.pay_fail);
                    }
                } else
                if(resultmessage.getCode() == -9)
                    ToastUtil.show(R.string.pay_fail);
                if(callback != null)
                    callback.onResult(resultmessage);
            }
        }
        // The reset also runs on failure, so hasMore reflects whatever is still queued.
        currentIndex = 0;
        int size = 0;
        if(pendingChapters != null)
            size = pendingChapters.size();
        totalCount = size;
        return flag;
    }

    /**
     * Sends the same chapter list to the sum endpoint without buying. Returns true when there are
     * no paid chapters, or when the reply is code 5 and its message is empty or renew is true.
     * Code 5 with a message and renew false returns false, as does every other code. Whenever the
     * result is false the callback receives the message; with no paid chapters a code-0 message is
     * made but not sent.
     */
    @Override
    public final boolean canStart(boolean renew){
        String fileName;
		String url;
		boolean flag = false;
        ResultMessage resultmessage;
        chapterKeys = BatchDownloadManager.buildBookListHtml(pendingChapters);
		if(!TextUtils.isEmpty(chapterKeys))
		{
			chapterKeys = BatchDownloadManager.wrapXml(chapterKeys);
			Logger.debug(chapterKeys);
			url = UrlBuilder.buildSumBatchPurchaseUrl(null, chapterKeys, getBookId(), getChapterUrl(), false);
			fileName = BookFileUtils.resolvePath("/temp/download.xml");
			resultmessage = PaymentUtils.requestSumBatchPurchase(url, BatchDownloadManager.compressToBytes(chapterKeys), fileName, true);
			if(resultmessage.getCode() == 5)
			{
				if(!(TextUtils.isEmpty(resultmessage.getMessage()) || renew))
					flag = false;
				else
					flag = true;
			} else
			{
				if(resultmessage.getCode() == -12)
				{
					String errorCode = resultmessage.getStateCode();
					if(StringChecker.isNumeric(errorCode))
					{
						int i = Integer.parseInt(errorCode);
						if(!(i == 4 || i == 10))
						{
							flag = false;
							ToastUtil.show(R.string.pay_fail);
						}
					} else
					{
						flag = false;
					}
				} else
				if(resultmessage.getCode() == -9)
				{
					// For -9 the toast depends on whether a user is signed in; the result is false
					// either way.
					if(SessionManager.hasUser())
					{
						ToastUtil.show(R.string.pay_fail);
					} else
					{
						flag = false;
						ToastUtil.show(R.string.network_error);
					}
				} else
				{
					flag = false;
					ToastUtil.show(R.string.network_error);
				}
			}
		} else
		{
			flag = true;
			resultmessage = new ResultMessage(0);
			ToastUtil.show(R.string.start_free_chapter_download);
		}
		if((!renew || resultmessage.getCode() != 5) && !flag && callback != null)
			callback.onResult(resultmessage);
		return flag;
    }

    @Override
    public final void onFinished(){
        super.onFinished();
        BatchDownloadManager.clearProgress();
    }

    @Override
    public final void downloadNext(){
        ChapterItemData chapterInfo = (ChapterItemData)pendingChapters.get(currentIndex);
        if(chapterInfo != null)
            if(TextUtils.isEmpty(BookChapters.resolveChapterPath(chapterInfo)) && isNeeded(chapterInfo))
            {
                String chapterUrl = chapterInfo.getUrl();
                String cacheDir = chapterInfo.getFilePath();
                if(chapterInfo.isPaid())
                {
                    String downloadUrl = (String)purchasedMap.get(chapterUrl);
                    downloadZip(chapterUrl, cacheDir, downloadUrl, chapterInfo.getFileSize());
                } else
                {
                    downloadChapter(chapterInfo);
                }
                String key = BatchDownloadManager.buildKey(chapterUrl, cacheDir);
				BatchDownloadManager.removeProgress(key);
                if(callback != null)
                    callback.onProgress(chapterInfo.getFileSize(), key);
            }
        currentIndex += 1;
        if(callback != null && running)
        {
            // Example: 3 of 8 done gives 300/8 = 37. A zero total is replaced by 1 so the division
            // cannot fail.
            int j = (100 * currentIndex) / (totalCount != 0 ? totalCount : 1);
            callback.onWait(j);
            BatchDownloadManager.setTotal(j);
        }
    }

    @Override
    public final boolean hasMore(){
        if(currentIndex < totalCount)
            return true;
        else
            return false;
    }
}
