/*
 * Downloads a range of chapter-list pages for one book, starting from a chosen chapter, and buys
 * paid chapters first. The calls run in this order. setDownloadRange fixes the page range and the
 * chosen position. onChaptersAdded picks that chapter and its base progress. canStart builds the
 * request body into bookId2 and asks for the batch price. prepare sends the purchase with that
 * same body. downloadNext then loads one page per call while hasMore holds. The purchase result
 * map from prepare is later read by downloadNext for paid chapters.
 */
package com.nd.android.pandareader.zone.chapter;

import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareader.zone.novelzone.BookChapters;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.HashMap;
import java.util.HashSet;

public final class ChapterDownloader2 extends ChapterDownloader
{
	/**
	 * Request body that canStart builds from chapterItem and wraps as XML. When it is empty,
	 * canStart and prepare both treat the download as free.
	 */
	private String bookId2;
	/**
	 * firstIndex is the first page of the range. nextIndex is the page downloadNext loads next.
	 * lastIndex is the last page, and it is replaced by the loader's page count after each load.
	 */
	private int firstIndex = 1;
	private int nextIndex = 1;
	private int lastIndex = 1;
	private int bufferSize = 0;
	/**
	 * Set in onChaptersAdded and subtracted in the first-page progress divisor of downloadNext.
	 */
	private int baseProgress;
	/**
	 * Filled only when prepare's purchase returns code 5. Keys are chapter URLs, cached as chapter
	 * ids, and the values go to downloadZip for paid chapters.
	 */
	private HashMap chapterTitles;
	private ChapterItemData chapterItem;
	/**
	 * Index of the chosen chapter in the array given to onChaptersAdded. It stays -1 until
	 * setDownloadRange runs.
	 */
	private int initialPosition = -1;
	
	public ChapterDownloader2(String bookId, String saveAsName)
	{
		super(bookId, saveAsName);
		completedKeys = new HashSet();
	}
	
	public final void setDownloadRange(int position, int startPage, int endPage, int pageSize)
	{
		initialPosition = position;
		// nextIndex starts equal to firstIndex, so hasMore stays true until downloadNext has moved
		// past endPage.
		this.firstIndex = startPage;
		this.nextIndex = startPage;
		this.lastIndex = endPage;
		bufferSize = pageSize;
	}
	
	/**
	 * The first page of the range set by setDownloadRange.
	 */
	final int getStartPage()
	{
		return firstIndex;
	}
	
	@Override
	public final void onChaptersAdded(ChapterItemData[] chapterItems, String chapterTitle)
	{
		// Uses the current nextIndex, so the result changes if this is called after downloading
		// has begun.
		baseProgress = BatchDownloadManager.pageOffset(initialPosition, nextIndex);
        // Needs initialPosition to be inside the array. With the default -1, the index access
        // throws.
        chapterItem = (chapterItems == null || chapterItems.length <= 0) ? null
                : chapterItems[initialPosition];
	}
	
	@Override
	public final boolean prepare()
	{
		boolean result = true;
		
		// With no chosen chapter, prepare returns false and the callback is not told.
		if (chapterItem != null)
		{
			if (!TextUtils.isEmpty(bookId2))
			{
				String requestUrl = UrlBuilder.buildDownloadUrl(null, bookId2, chapterItem.getUrl(), getChapterUrl(), true);
				String temp = BookFileUtils.resolvePath("/temp/download.xml");
				ResultMessage message = PaymentUtils.requestBatchPurchase(requestUrl, BatchDownloadManager.compressToBytes(bookId2), temp, true);
				
				// Code 5 is the only code treated as a successful purchase.
				if (message.getCode() == 5)
				{						
					chapterTitles = message.getResultMap();
					if ((chapterTitles != null && !chapterTitles.isEmpty())) 
						PaymentUtils.cacheChapterIds(getBookId(), chapterTitles.keySet());
					
					ToastUtil.show(R.string.start_free_chapter_download);
				}
				else
				{
					// A -12 code with numeric state 4 or 10, or a non-numeric state, shows no
					// toast. Any other numeric state shows pay_fail.
					if (message.getCode() == -12)
					{
						String errString = message.getStateCode();
						if (StringChecker.isNumeric(errString))
						{
							switch (Integer.parseInt(errString))
							{
								case 4:
								case 10:								
									break;
								default:
									ToastUtil.show(R.string.pay_fail);
									break;
							}
						}	
					}
					else if (message.getCode() == -9)
					{
						ToastUtil.show(R.string.pay_fail);
					}
					// Every failed code reaches the callback, including the ones that showed no
					// toast.
					if (callback != null)
					{ 
						callback.onResult(message);
					}
					result = false;
				}
			}
			else
				ToastUtil.show(R.string.start_free_chapter_download);
		}
		else
			result = false;
		
		return result;								
	}	
	
	@Override
	public final boolean canStart(boolean confirmed)
	{
		boolean result = false;
		ResultMessage message;
		if(chapterItem == null)
		{
			result = false;
		}
		else
		{
			// The body is rebuilt on every call, so prepare always sends the body from the latest
			// canStart.
			bookId2 = BatchDownloadManager.buildChapterHtml(chapterItem);
			if(!TextUtils.isEmpty(bookId2))
			{
				bookId2 = BatchDownloadManager.wrapXml(bookId2);
				Logger.debug(bookId2);			
				String requestUrl = UrlBuilder.buildQueryUrl(null, bookId2, chapterItem.getUrl(), getChapterUrl(), true);
				String temp = BookFileUtils.resolvePath("/temp/download.xml");
				message = PaymentUtils.requestSumBatchPurchase(requestUrl, BatchDownloadManager.compressToBytes(bookId2), temp, true);				
				
				if(message.getCode() == 5)
				{	
					// A code 5 response with no message passes at once. If it carries a message,
					// it passes only when the caller has confirmed.
					if (TextUtils.isEmpty(message.getMessage()))
						result = true;
					
					else if (confirmed)
						result = true;
				}
				else
				if(message.getCode() == -12)
				{
					String errString = message.getStateCode();
					if (StringChecker.isNumeric(errString))
					{
						switch (Integer.parseInt(errString))
						{
							case 4:
							case 10:								
								break;
							default:
								ToastUtil.show(R.string.pay_fail);
								break;
						}
					}				
				}
				else
				if(message.getCode() == -9)
				{
					// For -9, a logged-in user sees pay_fail, and anyone else sees network_error.
					if (SessionManager.hasUser())
						ToastUtil.show(R.string.pay_fail);
					else
						ToastUtil.show(R.string.network_error);
				}
				else
					ToastUtil.show(R.string.network_error);
			}
			else
			{
				// With no body to price, a code-0 message is made up and the result is true, so
				// the callback is skipped.
				message = new ResultMessage(0);
				ToastUtil.show(R.string.start_free_chapter_download);
				result = true;
			}
			// Trace: unconfirmed, code 5 with a message: the result is false, so the callback gets
			// the message. Confirmed, same response: the result is true and nothing is sent.
			// Confirmed with a failure code: the code is not 5, so the callback gets it.
			if((!confirmed || message.getCode() != 5) && !result && callback != null)
				callback.onResult(message);
		}
		return result;	
	}
	
	@Override
	public final void downloadNext()
	{	
		try
		{
			// The post-increment builds the URL for the current page, then advances. While the
			// first page is processed, nextIndex - firstIndex is 1.
			String chapUrl = BookChapters.buildUrl(getChapterKey(), null, getBookId(), getFolderName(), getChapterTitle(), nextIndex++);
			ChapterItemData[] chapters = loader.loadChapters(chapUrl, getBookId(), getFolderName());
			
			lastIndex = loader.getPageNum();
			if ((chapters == null) || (chapters.length <= 0))
			{
				ToastUtil.show(DownloadManager.isNetworkAvailable() ? R.string.network_error : R.string.common_message_netConnectFail);
				// A missing or empty page throws, and the catch below passes the exception on
				// unchecked.
				throw new Exception("download fail!");
			}
				
			for (int idx = 0; idx < chapters.length; idx++)
			{
				if (DownloadManager.isNetworkAvailable())
				{
					ChapterItemData chapter = chapters[idx];				

					// Chapters that are not needed, or that already resolve to a stored path, are
					// skipped but still report progress.
					if (chapter != null && isNeeded(chapter) && TextUtils.isEmpty(BookChapters.resolveChapterPath(chapter)))
					{					
						String url = chapter.getUrl(); 
						String saveAs = chapter.getFilePath();
						String strKey = BatchDownloadManager.buildKey(url, saveAs);
						
						// Paid chapters rely on chapterTitles from prepare to supply the extra
						// argument to downloadZip.
						if (chapter.isPaid())
							downloadZip(url, saveAs, (String) chapterTitles.get(url), chapter.getFileSize());
						else
							downloadChapter(chapter);
						
						BatchDownloadManager.removeProgress(strKey);
						if (callback != null)
						{						
							callback.onChapterDone(strKey);
						}
						
						// Once running is cleared, the page stops after the current chapter, and
						// the page-total report below is skipped.
						if (!running) break;
					}
					
					if (callback != null)
					{
						int progress = 0;

						// The first page measures progress from the chosen chapter. Other pages
						// take each chapter's share of its page. Example: range 1..4, nextIndex 3,
						// idx 9, 20 chapters gives 10*100/20/4 = 12.
						if ((nextIndex - firstIndex) == 1 && idx > initialPosition)
							progress = (idx - initialPosition) * 100 / (BatchDownloadManager.pageOffset(chapters.length, firstIndex) - baseProgress) / ((lastIndex - firstIndex) <= 0 ? 1 : (lastIndex - firstIndex + 1));
						
						else if (idx > initialPosition)
							progress = (idx + 1) * 100 / chapters.length / ((lastIndex - firstIndex) <= 0 ? 1 : (lastIndex - firstIndex + 1));
						else
							continue;
										
						if ((nextIndex - firstIndex) > 1)
							progress += (nextIndex - firstIndex - 1) * 100 / ((lastIndex - firstIndex) <= 0 ? 1 : (lastIndex - firstIndex + 1));
					
						callback.onProgress(progress, null);
						BatchDownloadManager.setTotal(progress);
					}
				}
				else
				{
					ToastUtil.show(DownloadManager.isNetworkAvailable() ? R.string.network_error : R.string.common_message_netConnectFail);				
					throw new Exception("net connect fail");
				}
			}
			
			if (callback != null && running)
			{
				// Example: after page 2 of range 1..4, the total is 2*100/4 = 50.
				int total = (nextIndex - firstIndex) * 100 / ((lastIndex - firstIndex) > 0 ? (lastIndex - firstIndex + 1) : 1);
				callback.onProgress(total, null);
				BatchDownloadManager.setTotal(total);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}
	
	@Override
	public final boolean hasMore()
	{
		return (nextIndex <= lastIndex);
	}
	
	@Override
	public final String getChapterKey()
	{
		// When the inherited key is empty, one is built from the book id and the chapter URL.
		return TextUtils.isEmpty(super.getChapterKey()) ? UrlBuilder.buildChapterKey(getBookId(), getChapterUrl()) : super.getChapterKey();
	}
	
	public final int getBaseProgress()
	{
		return baseProgress;
	}
	
	@Override
	public final void onFinished()
	{
		super.onFinished();
		// Clears the shared progress after the base class has finished.
		BatchDownloadManager.clearProgress();
	}
	
	// Passes a checked exception on without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, so no throws clause is needed. The
		// cast is erased, and the throwable is thrown unchanged.
		throw (T) thrown;
	}
}
