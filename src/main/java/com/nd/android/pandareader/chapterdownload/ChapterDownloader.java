/*
 * Turns a chapter of an online book into a readable local file and reports the outcome as a
 * ChapterState. The public loadChapter reads one catalogue page, loadChapterById picks the chapter
 * by order, and the private loadChapter either reuses an unpacked file, downloads a free chapter,
 * or hands a paid one to fetchChapter. fetchChapter checks login and purchase, may return a
 * purchase hint dialog, then asks the server and maps its result code to a status and, for
 * failures, a dialog. Dialog buttons and the SDK session dispatcher call back into switchSession
 * to open the info browser.
 */
package com.nd.android.pandareader.chapterdownload;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.common.CallbackStack;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.novelzone.BookChapters;
import com.nd.android.pandareader.zone.novelzone.ChapterCatalog;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.util.file.FileInfo;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.EventListener;
import com.nd.sdk.SdkEntry;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 小说章节下载以及付费状态
 *
 */
public final class ChapterDownloader {
	/**
	 * Monitor for the private loadChapter, so loads on one downloader run one at a time, including
	 * their downloads and unzips.
	 */
	private byte[] lock = new byte[0];
	Activity activity;
	/**
	 * Purchased chapter ids, loaded on the first lookup and reused by later lookups on this
	 * instance; still null if that load threw, so the next lookup tries again.
	 */
	private Set purchasedChapters;

	public ChapterDownloader(final Activity activity) {
		this.activity = activity;
		// The router is used by switchSession, which does nothing while it is null.
		this.actionHandler = NdActionRouter.forActivity(this.activity);

		final Activity a = this.activity;
		this.sessionSwitcher = SdkEntry.getInstance();
		//we first set platform.
		SdkEntry sS = this.sessionSwitcher;
		SdkEntry.setPlatform(AppConfig.platform);

		// Session results from the SDK arrive through this dispatcher at SessionChangeListener,
		// which calls switchSession on this object.
		this.sessionRequest = new EventDispatcher();
		final EventListener listener = new SessionChangeListener(this);
		this.sessionRequest.setListener(listener);
	}

	/**
	 * Paid chapter path, only called from the private loadChapter with the planned download path.
	 * Status codes set here: 13 not logged in, 1 purchase hint dialog, 6 ready, 12 unpack failed,
	 * 8 download failed, 15 recharge needed, 4 other server error, 10 no response or exception.
	 */
	private ChapterState fetchChapter(final ChapterCatalog catalog, final ChapterItemData item,
			String localPath, final boolean showHint) {
		final ChapterState state = new ChapterState();
		state.setChapter(item);
		state.setLocalPath(localPath);

		// The login check comes first, so a signed-out user gets status 13 without any network
		// request.
		final boolean isLogin = SessionManager.getCurrentUser() != null;
		if (!isLogin) {
			// need login first
			state.setStatus(13);
			return state;
		}
		// A purchased chapter costs 0; otherwise the price is taken from getDownloadStatus.
		if (isPurchased(item.getTitle(), item)) {
			// already bought this chapter
			state.setPrice(0);
		} else {
			// need buy this chapter
			state.setPrice(item.getDownloadStatus());
		}
		// The hint shows only when the global flag is on, the caller asks for it and the chapter
		// is not yet bought; the state then carries status 1 and the dialog, and nothing is
		// downloaded.
		if (AppUtils.shouldShowPurchaseHint() && showHint && !isPurchased(item.getTitle(), item)) {
			// show hint when user touch to buy this chapter
			final DialogBuilder dialog = new DialogBuilder(this.activity);
			dialog.setTitle(R.string.hite_humoral);

			final String message = this.activity.getString(R.string.pay_need, Integer
					.valueOf(item.getDownloadStatus()));
			final View contentView = View.inflate(this.activity,
					R.layout.ro_pay_chapter_text, null);
			TextView content = (TextView) contentView.findViewById(R.id.ro_pay_text);
			// Every whitespace run is removed from the formatted message, since the pattern
			// matches empty and non-empty runs alike.
			content.setText(message.replaceAll("\\s*", ""));
			contentView.findViewById(R.id.ro_purches_hint_layout).setVisibility(
					View.VISIBLE);
			CheckBox cb = (CheckBox) contentView.findViewById(R.id.ro_purches_hint);
			// The box starts checked and the flag is cleared at once, so the hint is not shown
			// again unless the user unchecks the box, which PurchaseHintListener turns back into
			// showing the hint.
			cb.setChecked(true);
			AppUtils.setShowPurchaseHint(false);
			cb.setOnCheckedChangeListener(new PurchaseHintListener());
			dialog.setView(contentView);
			state.setStatus(1);
			state.setDialog(dialog);
			state.purchaseRequired = true;

			return state;
		}

		String strURL = catalog.getVipBaseUrl();
		// The chapter's own URL is appended to the catalogue's paid base URL.
		strURL = UrlBuilder.join(strURL, item.getUrl());
		try {
			final Document doc = DownloadManager.getInstance(DownloadType.get).getDocument(
					strURL);
			if (doc != null) {
				final Element root = doc.getDocumentElement();
				if (root != null && root.hasChildNodes()) {
					final String retCode = XmlUtils.getText(root,
							"resultState/code");
					// Result code 0 means the purchase succeeded; the book id is added to the
					// cached set so isPurchased is true for later calls with this id.
					if ("0".equals(retCode)) {
						Set chapters = loadPurchasedChapters(item.getTitle());
						chapters.add(item.getBookId());

						String url = XmlUtils.getText(root,
								"data/item/downloadUrl");
						if (!TextUtils.isEmpty(url)) {
							// 重新编码下载链接中的文件名
							int index1 = url.lastIndexOf("/");
							int index2 = url.lastIndexOf(".");
							// Re-encoding is skipped when there is no slash past position 0 or the
							// last dot does not come after the last slash.
							if ((index1 > 0) && (index2 > index1)) {
								String name = url.substring(index1 + 1, index2);
								name = URLEncoder.encode(name, "utf-8");
								name = name.replace("+", "%20");
								url = new StringBuilder(url.substring(0, index1 + 1)).append(name).append(url.substring(index2)).toString();
							}
							final DownloadType dt = DownloadType.get;
							final ResultMessage resultMsg = DownloadManager.getInstance(dt).download(
									url, localPath);
							if ((resultMsg != null)
									&& (resultMsg.getCode() == 0)) {
								// A null from resolveZipEntry means the download could not be
								// unpacked; the downloaded file is then deleted and the status is
								// 12.
								final String s = resolveZipEntry(localPath);
								if (s == null) {
									final File f = new File(BookFileUtils
											.resolvePath(localPath));
									if (f.exists()) {
										f.delete();
									}
									state.setStatus(12);
									return state;
								}
								// Status 6 carries the unpacked path and the re-encoded download
								// URL.
								state.setStatus(6);
								localPath = s;
								state.setLocalPath(localPath);

								state.setUrl(url);
								return state;
							} else {
								state.setStatus(8);
								return state;
							}
						}
					} else if (Integer.toString(4).equals(retCode)) {
						// should login
						state.setStatus(13);
					} else if (Integer.toString(10).equals(retCode)) {
						// need more money
						final String errorDesc = XmlUtils
								.getText(root, "resultState/description");
						String err = null;
						final List errorList = XmlUtils
								.getElements(root, "resultState/errorList/error");
						if ((errorList != null) && (!errorList.isEmpty())) {
							final StringBuilder sb = new StringBuilder();
							for (int i = 0; i < errorList.size(); i++) {
								sb.append(
										XmlUtils.getText(
												(Element) errorList.get(i)));
							}
							err = sb.toString().trim();
						}
						final DialogBuilder dialog = new DialogBuilder(
								this.activity);
						state.setStatus(15);
						state.setMessage(errorDesc);
						dialog.setTitle(R.string.hite_humoral);
						ScrollView mScrollView = new ScrollView(activity);
						TextView view = new TextView(this.activity);
						view.setTextColor(this.activity.getResources().getColor(
								R.color.common_black));
						view.setTextSize(20.0f);
						view.setPadding(10, 10, 10, 10);
						if (!TextUtils.isEmpty(errorDesc)) {
							view.setText(errorDesc);
						} else if (!TextUtils.isEmpty(err)) {
							view.setText(err);
						} else {
							view.setText(this.activity
									.getString(R.string.recharge_none));
						}
						view.setScrollContainer(true);
						mScrollView.addView(view);
						dialog.setView(mScrollView);
						dialog.setPositiveButton(R.string.recharge_now,
								new RechargeClickListener(this));
						dialog.setNegativeButton(R.string.common_button_cancel_2,
								new CancelClickListener(this));
						state.setDialog(dialog);
					} else {
						final String errorDesc = XmlUtils
								.getText(root, "resultState/description");
						DialogBuilder dialog = new DialogBuilder(
								this.activity).setMessage(errorDesc);
						state.setStatus(4);
						dialog.setPositiveButton(R.string.common_button_confirm,
								new DismissClickListener(this));
						final List errorList = XmlUtils
								.getElements(root, "resultState/errorList/error");
						if ((errorList != null) && (!errorList.isEmpty())) {
							final StringBuilder sb = new StringBuilder();
							for (int i = 0; i < errorList.size(); i++) {
								sb.append(
										XmlUtils.getText(
												(Element) errorList.get(i)));
							}
							dialog.setDetails(sb);
						}
						state.setDialog(dialog);
					}
				}
				// Reached for any parsed document, including a root with no children or a code 0
				// reply without a download URL.
				return state;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		// A null document and any exception from the request, download or parsing all end with
		// status 10.
		state.setStatus(10);
		return state;
	}

	/**
	 * True when the cached set holds the chapter's book id or its URL; false for a null chapter or
	 * when the set could not be loaded.
	 */
	private boolean isPurchased(String bookTitle, final ChapterItemData chapter) {
		boolean result = false;
		Set set = loadPurchasedChapters(bookTitle);
		if (chapter != null && set != null)
		{
			String id = chapter.getBookId();
			if (set.contains(id) || set.contains(chapter.getUrl()))
			{
				result = true;
			}
		}
		return result;
	}

	private Set loadPurchasedChapters(String bookTitle) {
		if (purchasedChapters == null) {
			try {
				purchasedChapters = PaymentUtils.fetchPurchasedChapterIds(bookTitle, false);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return purchasedChapters;
	}

	/**
	 * Free or already unpacked chapter path; paid chapters not yet on disk go to fetchChapter with
	 * the planned download path.
	 */
	private ChapterState loadChapter(ChapterCatalog catalog, ChapterItemData item, final boolean showHint) {
		synchronized(this.lock)
		{
			ChapterState state = new ChapterState();
			state.setChapter(item);

			// Files live in a folder named after the subtitle, which the public loadChapter sets
			// from the book name. If the zip extension is ".zip", subtitle "Book" and file path
			// "12" give download "/download/Book/12.zip" and unpack target
			// "/download/Book/12.txt".
			final String local = "/download/" + item.getSubtitle();
			String download = null, unzip = null;
			final String f = item.getFilePath();
			if (!f.endsWith(".gif")) {
				download = local + "/" + f + ChapterItemData.getZipExtension();
				unzip = download.replace(".zip", ".txt");
			}
			else //IMAGE
			{
				download = local + "/" + f;
				unzip = download;
			}
			String url = URLEncoder.encode(item.getFileName());
			// The encoder writes spaces as "+", and these are turned into "%20" for the URL path.
			url = url.replace("+", "%20");
			url = catalog.getNormalBaseUrl() + url;

			// An unpacked file already on disk is returned with status 6 and no network access.
			if(BookFileUtils.exists(unzip)) {
				state.setStatus(6);
				state.setLocalPath(BookFileUtils.resolvePath(unzip));
				state.setUrl(url);
			}
			else {
				if(!item.isPaid()) { // free chapter
					final DownloadType dt = DownloadType.get;
					final ResultMessage resultMsg = DownloadManager.getInstance(dt)
							.download(url, download);
					if ((resultMsg != null)
							&& (resultMsg.getCode() == 0)) {
						final String s = resolveZipEntry(download);
						// As in fetchChapter, a download that cannot be unpacked is deleted and
						// reported as 12.
						if (s == null) {
							final File f1 = new File(BookFileUtils.resolvePath(download));
							if (f1.exists())
								f1.delete();
							state.setStatus(12);
							return state;
						}
						state.setStatus(6);
						state.setLocalPath(s);

						state.setUrl(url);
						return state;
					} else {
						// Status 8 means the download itself failed or returned a non-zero code.
						state.setStatus(8);
					}
				} else
					state = fetchChapter(catalog, item, download, showHint);
			}
			return state;
		}
	}

	/**
	 * For a .zip, unpacks its first entry next to it under the zip's name and returns the unpacked
	 * file, or null when it can't be read. Any other file returns its full path unchanged.
	 */
	private static String resolveZipEntry(final String file) {
		final String tempPath = BookFileUtils.resolvePath(file);

		if(tempPath.endsWith(".zip")) {
			final FileInfo info = BookFileUtils.getFileInfo(tempPath, 0L);
			final String zip = info.backupExists ? info.backupPath : info.mainPath;
			final String[] names = ArchiveUtils.listEntries(zip);
			if (names == null || names.length == 0 || ArchiveUtils.unzip(zip, new File(zip).getParent(),
					new File(zip).getName().replace(".zip", "")).getCode() != 0) {
				return null;
			}
			return BookChapters.resolveLocalPath(file);
		} else //we do nothing.
			return tempPath;
	}

	/**
	 * Loads chapter index (from 0, over all catalogue pages) of an online book: reads the
	 * catalogue page holding it, numbers its chapters from that page's first and goes on as
	 * loadChapterById (reload reads the catalogue page again, with the current session); status 7
	 * when the book or its catalogue can't be read.
	 */
	public final ChapterState loadChapter(final Book book, final int index, final boolean reload, final boolean showHint) {
		final ChapterCatalog catalog = new ChapterCatalog();
		// Pages are numbered from 1. For example index PAGE_SIZE + 3 gives page 2.
		final int page = index / BookChapters.PAGE_SIZE + 1;
		final ChapterItemData[] chapters = book == null || index < 0 ? null
				: catalog.loadChapters(BookChapters.buildUrl(null, book, null, null, null, page), book.getBookId(), book.getName(), reload);
		if (chapters == null) {
			final ChapterState state = new ChapterState();
			state.setStatus(7);
			return state;
		}
		for (final ChapterItemData chapter : chapters) {
			// Orders read from a page are shifted by (page - 1) * PAGE_SIZE. On page 2 order 3
			// becomes PAGE_SIZE + 3, so loadChapterById can match it against the overall index.
			chapter.setOrder(chapter.getOrder() + (page - 1) * BookChapters.PAGE_SIZE);
			// Uses the book id when the name is empty; the cleaned value becomes the folder name
			// under /download.
			chapter.setSubtitle(FileDeleter.sanitizeName(TextUtils.isEmpty(book.getName()) ? book.getBookId() : book.getName()));
		}
		return loadChapterById(catalog, chapters, index, showHint);
	}

	/**
	 * Picks the first chapter whose order equals chapterId; an empty array or no match gives
	 * status 7.
	 */
	public final ChapterState loadChapterById(final ChapterCatalog catalog, final ChapterItemData[] chapters,
			final int chapterId, final boolean showHint) {
		ChapterItemData item = null;
		for (final ChapterItemData temp : chapters) {
			if (temp.getOrder() == chapterId) {
				item = temp;
				break;
			}
		}
		if (item == null) {
			final ChapterState state = new ChapterState();
			state.setStatus(7);
			return state;
		}
		return loadChapter(catalog, item, showHint);
	}


	private NdActionRouter actionHandler;

	// for session mrg
	EventDispatcher sessionRequest;
	SdkEntry sessionSwitcher;

	/**
	 * Opens the info browser for the session id, after pushing a callback that returns null; does
	 * nothing for an empty id or without a router.
	 */
	public final void switchSession(String sid) {
		if(actionHandler != null) {
			if(!TextUtils.isEmpty(sid)) {
				CallbackStack.getInstance().pushCallback(new NullProvider(this));
				actionHandler.openInfoBrowser(sid);
			}
		}
	}
}
