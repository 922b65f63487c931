package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.db.ReadProgressDb;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.common.BookParser;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareader.zone.novelzone.BookChapters;
import com.nd.android.pandareader.zone.novelzone.ChapterCatalog;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareaderlib.core.loader.LoadListener;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.net.URLEncoder;

/**
 * "readonline(book[,chapter])": reads a book online. The first parameter describes the book
 * (BookParser); without a chapter the online catalogue opens. With one, the chapter is fetched
 * from the book's catalogue: a free chapter is downloaded and opened in the reader, a paid one
 * goes through the pay check first (PaymentHandler). Type 1 (a silent start) only fetches the
 * chapter. A history record, bookmark or note the link came from gives the reading position.
 */
public class ReadOnlineNdAction extends NdAction
{
	/** The link being followed. */
	ActionParser readUrl;

	/** The history record (source type 0), bookmark (1) or note (2) the link came from. */
	Object favoriteItem;

	/** The book. */
	Book chapterNode;

	int chapterIndex;

	ChapterCatalog paymentFactory = new ChapterCatalog();

	ChapterItemData chapterInfo;

	/** The chapter's file path relative to the storage root, where its download goes. */
	String payParams;

	boolean isPayChapter;

	/** Whether this user has bought the paid chapter already. */
	boolean purchased;

	/** The state the pay check is told before it starts; 0 is none. */
	int payStatus;

	/** Coins paid for the chapter just bought, shown by the reader. */
	int payFor;

	/** The readable file of the chapter once it is on the device. */
	String chapterPath;

	boolean silentMode;

	Handler readHandler = new ReadOnlineHandler2(this);

	Handler resultHandler = createResultHandler();

	private final LoadListener loadListener = new LoadListener()
	{
		@Override
		public void onLoaded(String path)
		{
			chapterPath = path;
			if (!silentMode)
			{
				ReadProgressDb progress = new ReadProgressDb(ApplicationInit.appContext);
				progress.open();
				progress.save(chapterNode.getName(), chapterNode.getBookId(), chapterInfo.getTitle(), chapterIndex, readUrl.toString(), paymentFactory.getRecordNum());
				progress.close();
			}
			readHandler.sendEmptyMessage(silentMode ? 3 : 0);
		}

		@Override
		public void onFailure()
		{
			readHandler.sendEmptyMessage(3);
			resultHandler.sendEmptyMessage(1);
		}
	};

	Handler createResultHandler()
	{
		return new ReadOnlineHandler(this);
	}

	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		return read(parser, hander);
	}

	@Override
	protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		return read(parser, hander);
	}

	private int read(ActionParser parser, NdActionHandler hander)
	{
		Book book = BookParser.parseBook(parser.getUrl());
		if (book == null)
		{
			resultHandler.sendEmptyMessage(1);
			return -1;
		}
		this.readUrl = parser;
		this.chapterNode = book;
		this.silentMode = parser.getType() == 1;
		switch (parser.getFavoriteType())
		{
		case 0:
			this.favoriteItem = parser.getFavoriteRecord();
			break;
		case 1:
			this.favoriteItem = parser.getBookMark();
			break;
		case 2:
			this.favoriteItem = parser.getFavoriteNote();
			break;
		default:
			this.favoriteItem = null;
			break;
		}
		String section = parser.getSection();
		// A history record holds the link the book was opened with; the chapter left is its chapter index.
		if (this.favoriteItem instanceof FavoriteRecord && ((FavoriteRecord) this.favoriteItem).getChapterIndex() >= 0)
		{
			section = String.valueOf(((FavoriteRecord) this.favoriteItem).getChapterIndex());
		}
		// A bookmark holds its book's url; the marked chapter is its chapter index.
		if (!StringChecker.isNumeric(section) && this.favoriteItem instanceof BookMark && ((BookMark) this.favoriteItem).getChapterIndex() >= 0)
		{
			section = String.valueOf(((BookMark) this.favoriteItem).getChapterIndex());
		}
		if (!StringChecker.isNumeric(section))
		{
			if (this.silentMode)
			{
				return 0;
			}
			Intent intent = new Intent(getActivity(), ROChapterActivity.class);
			intent.putExtra("book", book);
			intent.putExtra("key_primeval_url", parser.toString());
			getActivity().startActivity(intent);
			return 0;
		}
		this.chapterIndex = Integer.parseInt(section);
		Activity activity = getActivity();
		if (!this.silentMode && activity instanceof BaseActivity)
		{
			((BaseActivity) activity).showWaiting(0);
		}
		new ReadOnlineLoadThread(this, hander, parser, book, this.chapterIndex, this.loadListener).start();
		return 0;
	}

	/**
	 * After a payment: the bought chapter is fetched again and opened.
	 */
	final void continueRead()
	{
		new ReadOnlineLoadThread(this, null, this.readUrl, this.chapterNode, this.chapterIndex, this.loadListener).start();
	}

	/**
	 * Runs on the loading thread. Reads the catalogue page holding the chapter; a chapter already
	 * on the device is opened, a paid one is handed to the pay check (message 4), a free one is
	 * downloaded and unpacked.
	 */
	final void loadChapter(ActionParser parser, Book book, int index, LoadListener listener)
	{
		int page = index / BookChapters.PAGE_SIZE + 1;
		String listUrl = BookChapters.buildUrl(null, book, null, null, null, page);
		ChapterItemData[] chapters = this.paymentFactory.loadChapters(listUrl, book.getBookId(), book.getName());
		int offset = index % BookChapters.PAGE_SIZE;
		if (chapters == null || offset >= chapters.length || chapters[offset] == null)
		{
			listener.onFailure();
			return;
		}
		this.chapterInfo = chapters[offset];
		String folder = "/download/" + FileDeleter.sanitizeName(TextUtils.isEmpty(book.getName()) ? book.getBookId() : book.getName());
		String fileName = this.chapterInfo.getFilePath();
		if (!fileName.endsWith(".gif"))
		{
			fileName += ChapterItemData.getZipExtension();
		}
		String loadingPath = folder + "/" + fileName;
		this.payParams = loadingPath;
		String local = BookChapters.resolveLocalPath(loadingPath);
		if (local != null)
		{
			listener.onLoaded(local);
			return;
		}
		if (this.chapterInfo.isPaid())
		{
			this.isPayChapter = true;
			this.purchased = PaymentUtils.isChapterPurchased(book.getBookId(), this.chapterInfo);
			this.readHandler.sendEmptyMessage(4);
			return;
		}
		String url = this.paymentFactory.getNormalBaseUrl()
				+ URLEncoder.encode(this.chapterInfo.getFileName()).replace("+", "%20");
		ResultMessage result = DownloadManager.getInstance(DownloadType.get).download(url,
				BookFileUtils.resolvePath(loadingPath));
		if (result == null || result.getCode() != 0)
		{
			listener.onFailure();
			return;
		}
		if (loadingPath.endsWith(ChapterItemData.getZipExtension()))
		{
			BookChapters.extractZip(loadingPath);
		}
		local = BookChapters.resolveLocalPath(loadingPath);
		if (local == null)
		{
			listener.onFailure();
		}
		else
		{
			listener.onLoaded(local);
		}
	}

	@Override
	public String getName()
	{
		return "readonline";
	}
}
