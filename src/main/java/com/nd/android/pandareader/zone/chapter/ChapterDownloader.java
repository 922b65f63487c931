/*
 * Runs a batch of chapter downloads on its own thread and reports progress to a DownloadListener
 * and to BatchDownloadManager. run checks the network and calls the subclass's prepare, then calls
 * downloadNext while running stays true and hasMore returns true. Subclasses build on
 * downloadChapter, downloadZip and purchaseChapter, which fetch files into a per-book download
 * directory. The static completedKeys set is shared by all instances and reset by each
 * constructor. Either stop or the end of run clears the pending list and completed keys and
 * unregisters the task from BatchDownloadManager; after stop, run skips both its own cleanup and
 * the finish callback.
 */
package com.nd.android.pandareader.zone.chapter;

import android.text.TextUtils;

import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareader.zone.novelzone.BookChapters;
import com.nd.android.pandareader.zone.novelzone.ChapterCatalog;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class ChapterDownloader extends Thread {

	/**
	 * 书本相关信息
	 */
	protected ChapterCatalog loader;

	/**
	 * 待下载队列
	 */
	protected List pendingChapters;

	public int mode;
	
	/**
	 * 下载成功过的chapter的KEY
	 * 在这个队列中的Chapter，表示已经在本次任务中下载成功，之后的任务中不需要再进行下载
	 */
	protected static HashSet completedKeys;
	
	/**
	 * 回调
	 */
	protected DownloadListener callback;
	
	/**
	 * 数据表示是否完成
	 */
	protected boolean finished;
	/**
	 * 任务是否正在运行
	 */
	protected volatile boolean running;
	
	
	/**
	 * 任务保存的BOOK ID
	 */
	private String bookId;


	/**
	 * Key of the chapter this task is tied to; only setChapterInfo writes it, and getChapterKey
	 * returns it unless a subclass overrides that getter.
	 */
	private String chapterKey;
	
	/**
	 * 任务关联的当前chapter的名称
	 */
	private String chapterTitle;
	
	/**
	 * 任务关联的当前chapter的网址
	 */
	private String chapterUrl;
	
	/**
	 * 目录名称
	 */
	private String folderName;

	/**
	 * 基准地址
	 */
	private String baseUrl;
	
	/**
	 * 构造
	 * @param bookId　书ID
	 * @param folderName 目录名
	 */
	public ChapterDownloader(String bookId, String folderName) {
		super("chapter_advancer");
		
		// Registers this instance with BatchDownloadManager as soon as it is constructed, before
		// start; stop and the cleanup at the end of run both clear the registration with
		// setTask(null).
		BatchDownloadManager.setTask(this);
		this.bookId = bookId;
		this.folderName = folderName;
		
		loader = new ChapterCatalog();
		
		// completedKeys is static, so building a new downloader discards the keys recorded by any
		// earlier instance, including one whose thread is still running.
		completedKeys = new HashSet();
	}
	
	/**
	 * 获取文件保存路径
	 * @param fileName
	 * @param extension
	 */
	private String buildFilePath(String fileName, String extension) {
		String filePath = null;
		// An empty or null name yields null, which makes downloadChapter do nothing and is passed
		// on as is by purchaseChapter. Names ending in .gif get no extension: "p1.gif" gives
		// download/<dir>/p1.gif, while "p1" gives download/<dir>/p1 followed by the extension
		// argument.
		if (!TextUtils.isEmpty(fileName)) {
			String tmpExt = fileName.endsWith(".gif") ? "" : extension;
			filePath = getDownloadDir() + File.separator + fileName + tmpExt;
		}
		return filePath;
	}
	
	/**
	 * 发送进度信息
	 */
	private void reportProgress(int total, String key, int progress) {
		// The percentage is stored only in BatchDownloadManager; the listener receives the total
		// passed in (the chapter's file size) and the key, not the percentage.
		BatchDownloadManager.putProgress(key, progress);
		if (callback != null) {
			callback.onProgress(total, key);
		}
	}
	
	/**
	 * 报告随机进度
	 * @param total
	 * @param key
	 * @param start
	 * @param end
	 */
	private void reportRandomProgress(int total, String key, int start, int end) {
		// Picks a value between start and end and rounds it: with start 50 and end 86, a
		// Math.random() of 0.5 gives 68. The number animates the bar and does not measure bytes.
		int progress = (int)Math.round((start + Math.random() * (end - start)));
		reportProgress(total, key, progress);
	}
	
	/**
	 * 下载章节文件
	 */
	private void downloadChapterFile(int total, String url , String key, String downloadUrl, String localDir, boolean fromZip) {
		Logger.debug(downloadUrl);
		// Downloads straight into the chapter's final local path, not a temp file, which is why
		// failures below delete that path.
		ResultMessage resultMessage = DownloadManager.getInstance(DownloadType.get).download(downloadUrl,
																			BookFileUtils.resolvePath(localDir, 20971520L));
		boolean isSuccess = false;
		if (resultMessage != null) {
			if (resultMessage.getCode() == 0) {
				isSuccess = true;
				String chapterKey = BatchDownloadManager.buildKey(url, key);
				// Zip chapters jump to a random 50–86 percent and are then extracted; an empty
				// extraction name toasts a network error, but the chapter still counts as a
				// success and still reports 100.
				if (fromZip) {
					reportRandomProgress(total, chapterKey, 50, 86);
					String unzipName = BookChapters.extractZip(localDir);
					if (TextUtils.isEmpty(unzipName)) {
						ToastUtil.show(R.string.network_error);
					}
				}
				
				reportProgress(total, chapterKey, 100);
				// After 100 is reported the worker sleeps 100 ms before control returns to
				// downloadNext.
				pauseBriefly();
			}
			else if (resultMessage.getCode() != -90) {
				// Reached for any failure code except -90: the partial file is removed, the server
				// message is toasted and each error string is logged. Code -90 skips all of that
				// and only reaches the failure log below.
				new File(BookFileUtils.resolvePath(localDir)).delete();
				ToastUtil.show(resultMessage.getMessage());
				List errMsgs = resultMessage.getErrorList();
				if (errMsgs != null) {
					Iterator it = errMsgs.iterator();
					while (it.hasNext()) {
						Logger.error((String)it.next());
					}
				}
			}
		}
		// A null result, code -90 and every other non-zero code all leave isSuccess false and log
		// the key.
		if (!isSuccess)
		{
			Logger.error("$$ == Download chapter fail:" + key + " ==");
		}
	}
	
	/**
	 * 某章节是否已下载
	 * @param item
	 */
	private static boolean shouldDownload(ChapterItemData item) {
		// True when the item exists and its URL is not in completedKeys; a null set counts every
		// item as needed. The lookup uses getUrl(), so only keys given to markCompleted that equal
		// a chapter URL suppress that chapter.
		return item != null && (completedKeys == null ||
											(completedKeys != null && !completedKeys.contains(item.getUrl())));
	}
	
	/**
	 * 获取下载目录
	 */
	private String getDownloadDir() {
		// Uses folderName when non-empty, otherwise bookId, passed through
		// FileDeleter.sanitizeName and placed under download/; buildFilePath and the unzip in
		// downloadZip both target this directory.
		String dir = TextUtils.isEmpty(folderName) ? bookId : folderName;
		return "download/" + FileDeleter.sanitizeName(dir);
	}
	
	/**
	 * 清空已下载标记
	 */
	private static void clearCompleted() {
		if (completedKeys != null) {
			completedKeys.clear();
		}
	}
	
	/**
	 * 完成一次简短停顿
	 */
	private static void pauseBriefly() {
		try {
			// Thread.sleep is static and pauses whichever thread calls it, normally this
			// downloader's thread from run; an interrupt is logged and swallowed, leaving the
			// interrupt status cleared.
			sleep(100);
		}
		catch (InterruptedException e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 设置回调
	 * @param callback
	 */
	public final void setListener(DownloadListener callback) {
		this.callback = callback;
	}
	
	/**
	 * 获取缴费信息，判断是否缴费章节，缴费章节自动购买
	 */
	protected final void purchaseChapter(ChapterItemData item) {
		if (item != null)
		{
			// Builds the same local path downloadChapter uses, then lets the catalog turn the item
			// into a PaymentEntity; a null entity means nothing is bought or fetched.
			String fileName = item.getFilePath();
			String filePath = buildFilePath(fileName, ChapterItemData.getZipExtension());
			PaymentEntity payEntity = loader.toPaymentEntity(item, filePath, true);
			if (payEntity != null) {
				String buyUrl = payEntity.getUrl();
				// Type 1 uses the entity's URL as it is; any other type gets its purchase URL
				// built by UrlBuilder.
				String paidUrl = payEntity.getType() != 1 ? UrlBuilder.buildPurchaseUrl(payEntity) : buyUrl;
				ResultMessage resultMessage = PaymentUtils.queryDownloadUrl(paidUrl, true);
				if (resultMessage != null) {
					// Only code 5 leads to a download, through downloadZip with the returned
					// download URL; any other result, or null, ends the method with no message or
					// log.
					if (resultMessage.getCode() == 5) {
						downloadZip(item.getUrl(), item.getFilePath(),
												resultMessage.getDownloadUrl(), item.getFileSize());
					}
				}
			}
		}
	}
	
	/**
	 * 标记某chapter已完成
	 * @param chapterKey
	 */
	public final void markCompleted(String chapterKey) {
		// finished is set even when the key is empty or the set is null, and the listener is told
		// about the key even if it is empty.
		finished = true;
		if (completedKeys != null && !TextUtils.isEmpty(chapterKey)) {
			completedKeys.add(chapterKey);
		}
		if (callback != null) {
			callback.onChapterDone(chapterKey);
		}
	}
	
	/**
	 * 设置chapter相关信息
	 * @param chapterKey
	 * @param chapterTitle
	 * @param chapterUrl
	 */
	public final void setChapterInfo(String chapterKey, String chapterTitle, String chapterUrl) {
		this.chapterKey = chapterKey;
		this.chapterTitle = chapterTitle;
		this.chapterUrl = chapterUrl;
	}
	
	/**
	 * 下载并解压章节压缩包
	 */
	protected final void downloadZip(String url, String fileName, String downloadUrl, int fileSize) {
		// Any empty argument returns before progress is reported, so the listener hears nothing
		// for this chapter.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downloadUrl)) {
			return;
		}
		String chapterKey = BatchDownloadManager.buildKey(url, fileName);
		reportRandomProgress(fileSize, chapterKey, 0, 37);
		// The archive goes to a temp file named after the current time in milliseconds, whereas
		// downloadChapter writes into the final path.
		String tempName = BookFileUtils.resolvePath("temp/") + System.currentTimeMillis() + ".zip";
		ResultMessage resultMessage = DownloadManager.getInstance(DownloadType.get).download(downloadUrl, tempName);
		boolean isSuccess = false;
		if (resultMessage != null) {
			if (resultMessage.getCode() == 0) {
				isSuccess = true;
				// Progress jumps to a random 50–87 percent between the download and the unzip.
				reportRandomProgress(fileSize, chapterKey, 50, 87);
				ResultMessage rmUnZip = ArchiveUtils.unzip(tempName, getDownloadDir(), fileName);
				// The temporary zip is deleted only when the unzip succeeds. A failed unzip is
				// handled as a failed download.
				if (rmUnZip.getCode() == 0) {
					File tempFile = new File(tempName);
					if (tempFile.exists()) {
						tempFile.delete();
					}
					reportProgress(fileSize, chapterKey, 100);
					pauseBriefly();
				}
				else {
					isSuccess = false;
				}
			}
		}
		if (!isSuccess)
		{
			// Covers a null result, a non-zero download code and a failed unzip; the temp file is
			// removed in each case.
			new File(tempName).delete();
			Logger.error("$$  == Download chapter fail: " + fileName + " ==");
		}
	}

	/**
	 * 准备工作，为初始下载列表
	 */
	public abstract boolean prepare();
	
	/**
	 * 是否可开始本次任务
	 */
	public boolean canStart(boolean auto) {
		// The default allows every start regardless of auto; subclasses may override it to refuse.
		return true;
	}
	
	/**
	 * 添加了新的章节信息
	 */
	public void onChaptersAdded(ChapterItemData[] chapterArray, String folderName) {
		
	}
	
	/**
	 * 是否还有待下载的章节
	 */
	public abstract boolean hasMore();
	
	/**
	 * 对于下一个待下载Chapter进行下载
	 */
	public abstract void downloadNext();
	
	/**
	 * 下载某章节
	 */
	protected final void downloadChapter(ChapterItemData item) {
		if (item == null) {
			return;
		}
		String url = item.getUrl();
		String key = item.getFilePath();
		// Progress for this chapter is reported under this URL-plus-path key, the same key
		// downloadChapterFile builds for the same item.
		String chapterKey = BatchDownloadManager.buildKey(url, key);
		// Relative path download/<dir>/<filePath><ext>; null when the item has no file path, and
		// then nothing happens.
		String fileName = buildFilePath(item.getFilePath(), ChapterItemData.getZipExtension());
		if (!TextUtils.isEmpty(fileName)) {
			String filePath = BookFileUtils.resolvePath(fileName);
			// URLEncoder form-encodes spaces as '+', which is swapped for %20 so the name works
			// inside a URL path.
			String tmpName = URLEncoder.encode(item.getFileName()).replace("+", "%20");
			// The catalog's own base URL takes precedence over the one given to setBaseUrl; when
			// both are empty the chapter is only logged as failed.
			String normalUrl = TextUtils.isEmpty(loader.getNormalBaseUrl())
											? baseUrl
											: loader.getNormalBaseUrl();
			if (!TextUtils.isEmpty(normalUrl)) {
				String downloadUrl = normalUrl + tmpName;
				if (fileName.endsWith(".zip")) {
					// zipPath keeps fileName up to and including its last slash, and unzipPath
					// appends the item's file name to it.
					String zipPath =fileName.substring(0, fileName.lastIndexOf("/") + 1);
					String unzipPath = zipPath + item.getFileName();
					   // Downloads unless a file at unzipPath with .zip changed to .gif exists, or
					   // a file at unzipPath with .gif changed to .txt exists while the archive at
					   // filePath has a positive length; a missing archive has length 0, so it
					   // never counts as present.
					   if (!BookFileUtils.exists(unzipPath.replace(".zip", ".gif"))
					  		&& ( !BookFileUtils.exists(unzipPath.replace(".gif", ".txt"))
					  			 || (new File(filePath)).length() <= 0
					  			)
					  		) {
						// Zip chapters start at a random 0–37 percent before the download call.
						reportRandomProgress(item.getFileSize(), chapterKey, 0, 37);
						downloadChapterFile(item.getFileSize(), url, key, downloadUrl, fileName, true);
					   }
				}
				else {
					// Plain files are fetched only when absent, starting at a random 0–49 percent.
					if (!BookFileUtils.exists(fileName)) {
						reportRandomProgress(item.getFileSize(), chapterKey, 0, 49);
						downloadChapterFile(item.getFileSize(), url, key, downloadUrl, fileName, false);
					}
				}
			} 
			else {
				Logger.error("$$  == Download chapter fail: " + key
										+ " ==");
			}
		}
	}
	
	/**
	 * 设置基准地址
	 * @param baseUrl
	 */
	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * 停止下载
	 */
	public final void stop(boolean needHint) {
		// Clearing running makes the run loop exit once the current downloadNext returns, and
		// makes onFinished and run's own cleanup skip, since this method does that cleanup itself.
		running = false;
		if (pendingChapters != null) {
			pendingChapters.clear();
		}
		clearCompleted();
		BatchDownloadManager.setTask(null);
		if (callback != null) {
			// The listener receives null here instead of a chapter key.
			callback.onChapterDone(null);
		}
		
		if (needHint) {
			ToastUtil.show(R.string.hint_stop_download);
		}
	}
	
	/**
	 * 结束下载任务
	 */
	public void onFinished() {
		// Only a task that was not stopped reports onEnd(0) and the end toast; after stop, running
		// is false and both are skipped.
		if (running) {
			if (callback != null) {
				callback.onEnd(0);
			}
			ToastUtil.show(R.string.end_chapter_download);
		}
	}
	
	/**
	 * 某chapter是否需要下载
	 */
	public final boolean isNeeded(ChapterItemData item) {
		boolean added = false;
		if (item == null) {
			return false;
		}
		
		// Paid tasks need the item to be queued in pendingChapters; ChapterDownloader2 tasks need
		// its page offset at or past the start page; every other subclass only checks
		// completedKeys.
		if (this instanceof PaidChapterDownloadTask) {
			added = pendingChapters != null
					&& pendingChapters.contains(item) && shouldDownload(item);
		}
		else if (this instanceof ChapterDownloader2) {
			ChapterDownloader2 task = (ChapterDownloader2) this;
			// The page comes from BatchDownloadManager.pageOffset applied to the item's order and
			// file size.
			int page = BatchDownloadManager.pageOffset(item.getOrder(), item.getFileSize());
			added = page >= task.getStartPage() && shouldDownload(item);
		}
		else {
			added = shouldDownload(item);
		}
		return added;
	}

	/**
	 * 获取书ID
	 */
	public final String getBookId() {
		return bookId;
	}


	
	/**
	 * 获取目录名称
	 */
	public final String getFolderName() {
		return folderName;
	}
	
	/**
	 * 获取相关chapter网址
	 */
	public final String getChapterUrl() {
		return chapterUrl;
	}
	
	/**
	 * 获取相关chapter的KEY
	 */
	public String getChapterKey() {
		return chapterKey;
	}
	
	/**
	 * 获取相关chapter标题
	 */
	public final String getChapterTitle() {
		return chapterTitle;
	}
	
	/**
	 * 执行批量下载
	 */
	@Override
	public final void run() {
		boolean hasNew = false;
		
		// Set before prepare so that a stop during preparation still keeps the loop from running.
		running = true;
		if (DownloadManager.isNetworkAvailable()) {
			// If prepare returns false no callback fires and the thread goes straight to cleanup.
			if (prepare()) {
				if (callback != null) {
					// Resets the listener to 0 before the first chapter; the stored total is reset
					// only when a listener exists.
					callback.onWait(0);
					BatchDownloadManager.setTotal(0);
				}
				
				// An exception from one downloadNext call is logged and the loop continues; hasNew
				// records that at least one call returned normally.
				while (running && hasMore()) {
					if (DownloadManager.isNetworkAvailable()) {
						try {
							downloadNext();
							hasNew = true;
						}
						catch(Exception e)
						{
							Logger.error(e);
						}
					} 
					else {
						// Losing the network mid-batch reports onEnd(1), resets hasNew and leaves
						// the loop, so the finish step below runs only if the queue is already
						// empty.
						if (callback != null) {
							callback.onEnd(1);
						}
						hasNew = false;
						break;
					}
				}
				
				// When no call returned normally and nothing is queued, the listener gets
				// onWait(100) and the stored total becomes 100.
				if (callback != null && !hasNew && (pendingChapters == null || pendingChapters.isEmpty())) {
					callback.onWait(100);
					BatchDownloadManager.setTotal(100);
				}
				
				// onFinished runs when some call returned normally or the queue is empty; after a
				// network loss with chapters still queued it is skipped.
				if (hasNew || pendingChapters == null || pendingChapters.isEmpty()) {
					onFinished();
				}
			}
		}
		else {
			ToastUtil.show(R.string.common_message_netConnectFail);
		}
		
		// This cleanup runs only when stop has not already done it.
		if (running) {
			if (pendingChapters != null) {
				pendingChapters.clear();
			}
			clearCompleted();
			BatchDownloadManager.setTask(null);
			running = false;
		}
	}
	
	/**
	 * 启动
	 */
	@Override
	public synchronized void start() {
		// onStart runs on the caller's thread before the worker begins, so the listener sees it
		// before any onWait or onProgress.
		if (callback != null) {
			callback.onStart();
		}
		
		super.start();
	}
	
}
