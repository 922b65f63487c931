package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.bookread.db.ChapterRecordDb;
import com.nd.android.pandareader.bookread.epub.EpubChapterList;
import com.nd.android.pandareader.bookread.epub.EpubReader;
import com.nd.android.pandareader.chapterdownload.ChapterState;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.novelzone.NovelZoneSession;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.book.BookSource;
import com.nd.android.pandareaderlib.parser.chm.ChmFile;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of the book viewers: reads what the launching intent names (file, archive entry, online
 * chapter, source screen), parses the document off the UI thread and dispatches the viewer's
 * messages. A viewer overrides the open* methods to show a document itself; the base versions hand
 * the document to a new text viewer.
 * <p>
 * The message handler works as follows: what 2 parses the document ({@link #parseDocument()}),
 * what 1 checks the result, and every other code goes to
 * {@link #handleMessage(int, Object, Bundle)}.
 */
public abstract class ViewerActivity extends SuperViewerActivity {
	/** Restore the jump state and the listen mode of the launching intent on recreation. */
	static boolean restoreJump = true;
	static boolean restorePlaybook = false;

	private static Context appContext;

	static {
		// A CHM chapter is the page its index entry links to, handed on as HTML for BookSource to
		// turn into text.
		BookSource.registerChapterOpener(".chm", new BookSource.ChapterOpener() {
			@Override
			public String openChapter(String path, int chapterIndex) throws java.io.IOException {
				ChmFile chm = ChmFile.open(path);
				java.util.List<com.nd.android.pandareaderlib.parser.chm.CHMIndex> index = chm.getIndex();
				if (chapterIndex < 0 || chapterIndex >= index.size()) {
					throw new java.io.IOException("no chapter " + chapterIndex + " in " + path);
				}
				return chm.getPage(index.get(chapterIndex).getLink());
			}
		});
		// An EPUB chapter is the section its contents entry (the flat index) links to.
		BookSource.registerChapterOpener(".epub", new BookSource.ChapterOpener() {
			@Override
			public String openChapter(String path, int chapterIndex) throws java.io.IOException {
				EpubReader epub = EpubReader.open(path);
				if (epub == null || chapterIndex < 0 || chapterIndex >= epub.getChapterList().getChapters().size()) {
					throw new java.io.IOException("no chapter " + chapterIndex + " in " + path);
				}
				String href = epub.getChapterList().getChapters().get(chapterIndex).getHref();
				if (href.indexOf('#') >= 0) {
					href = href.substring(0, href.indexOf('#'));
				}
				java.util.zip.ZipFile zip = new java.util.zip.ZipFile(path);
				try {
					java.util.zip.ZipEntry entry = zip.getEntry(href);
					if (entry == null) {
						entry = zip.getEntry(java.net.URLDecoder.decode(href, "UTF-8"));
					}
					if (entry == null) {
						throw new java.io.IOException("no section " + href + " in " + path);
					}
					java.io.InputStream in = zip.getInputStream(entry);
					try {
						return new String(in.readAllBytes(), "UTF-8");
					} finally {
						in.close();
					}
				} finally {
					zip.close();
				}
			}
		});
		// A UMD or text NDB book is read whole; positions are chars of that text.
		BookSource.registerTextOpener(".umd", new BookSource.TextOpener() {
			@Override
			public String openText(String path, int chapterIndex) throws java.io.IOException {
				com.nd.android.pandareaderlib.parser.umd.UmdParser umd = new com.nd.android.pandareaderlib.parser.umd.UmdParser();
				umd.parse(path);
				return umd.getContent();
			}
		});
		BookSource.registerTextOpener(".ndb", new BookSource.TextOpener() {
			@Override
			public String openText(String path, int chapterIndex) throws java.io.IOException {
				// null when the copy is not licensed to this device
				String text = com.nd.android.pandareaderlib.parser.ndb.NdbParser.open(path).getBook().getText(appContext);
				if (text == null) {
					throw new java.io.IOException("no readable text in " + path);
				}
				return text;
			}
		});
		// An archive's text or web page entry is read from its extracted copy.
		BookSource.TextOpener archiveEntry = new BookSource.TextOpener() {
			@Override
			public String openText(String path, int chapterIndex) throws java.io.IOException {
				com.nd.android.pandareader.browser.compressfile.CompressFile archive = com.nd.android.pandareader.browser.compressfile.ArchiveUtils.getArchive(path);
				if (archive == null || chapterIndex < 0 || chapterIndex >= archive.getEntryNames().size()) {
					throw new java.io.IOException("no entry " + chapterIndex + " in " + path);
				}
				return BookSource.open(archive.extract(archive.getEntryNames().get(chapterIndex), chapterIndex)).getText();
			}
		};
		BookSource.registerTextOpener(".zip", archiveEntry);
		BookSource.registerTextOpener(".rar", archiveEntry);
	}

	final Handler uiHandler = new ParseResultHandler(this, (byte) 0);
	final ViewerErrorHandler errorMessageHandler = new ViewerErrorHandler(this);
	final CompressFileHolder compressFileHolder = new CompressFileHolder(this);

	Bundle bookExtras;
	/** The file shown, and its name and lower-case ending (".txt"). */
	String filePath;
	String fileName;
	String fileExtension;
	/** The archive, set when the file is an extracted archive entry. */
	String primaryPath;
	String chapterName;
	int chapterIndex;
	/** The screen that started the viewer: "filebrowser", "RARBrowser", "history", "online" ... */
	String fromSource;
	String sourceUrl;
	int sourceType = -1;
	String siteId;
	int siteFlag;
	int startChapterIndex;
	int previousChapterIndex;
	int actualOffset;
	int currentOffset;
	int readProgress;
	int savedPageIndex;
	boolean initialized;
	boolean noJumpAdjust;
	volatile boolean parseDone;

	/** Archive browsing: the archive, its entries in order and the one shown. */
	String compressFilePath;
	String compressEntryName;
	String entryName;
	ArrayList<String> filePathList;
	ArrayList<String> fileList;
	ArrayList<String> compressEntryIds;
	ArrayList<String> archiveEntries;
	ArrayList<String> archiveChapterIndexes;
	int archiveIndex;
	int filePosition;

	/** The book of a CHM or EPUB chapter, and the chapters next to the one shown. */
	ChmFile chmBook;
	EpubChapterList epubBook;
	EpubReader epubReader;
	int nextChmIndex;
	int previousChmIndex;

	/** Neighbouring files in the folder of a local book. */
	File currentFile;
	String currentFileName;
	File nextFile;
	File previousFile;

	/** Online chapters (a chapter of a book read from the book shop). */
	boolean isOnlineChapter;
	boolean needPurchase;
	boolean hideEndJumpLabel;
	String bookKey;
	String paymentDescription;
	Parcelable paymentEntity;
	String destineDirectory;
	String currentArticleId;
	NovelZoneSession chapterList;
	ArrayList<String> chapterNames;
	/** Chapters of an online book already on the device, by book key and chapter index. */
	ChapterRecordDb recordStore;
	String bookAuthor;
	int chapterCount;

	FavoriteDao historyDb = new FavoriteDao();
	FavoriteDao favoriteDao = new FavoriteDao();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = getApplicationContext();
		recordStore = new ChapterRecordDb(appContext);
		readLaunchExtras(getIntent());
		super.onCreate(savedInstanceState);
		showWaiting(false, 0);
		uiHandler.sendEmptyMessage(2);
	}

	/** Takes over what the intent names; also used when a viewer reopens with another intent. */
	final void readLaunchExtras(Intent intent) {
		bookExtras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		filePath = bookExtras.getString("absolutePath");
		fileName = filePath == null ? null : filePath.substring(filePath.lastIndexOf('/') + 1);
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		fileExtension = dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.ROOT);
		chapterName = bookExtras.getString("chapterName");
		fromSource = bookExtras.getString("from");
		actualOffset = bookExtras.getInt("actualOffset", 0);
		compressFilePath = bookExtras.getString("compressFileAbsolutePath");
		filePathList = bookExtras.getStringArrayList("filePathList");
		fileList = bookExtras.getStringArrayList("fileList");
		compressEntryIds = bookExtras.getStringArrayList("compressEntryIdList");
		filePosition = bookExtras.getInt("filePosition", 0);
		archiveEntries = filePathList != null ? filePathList : new ArrayList<String>();
		archiveChapterIndexes = compressEntryIds;
		archiveIndex = filePosition;
		compressEntryName = "RARBrowser".equals(fromSource) ? chapterName : null;
		entryName = compressEntryName;
		isOnlineChapter = bookExtras.getBoolean("ndb1_online", false);
		needPurchase = bookExtras.getBoolean("key_purchase_hint", false);
		hideEndJumpLabel = needPurchase;
		bookKey = bookExtras.getString("bookId");
		paymentDescription = bookExtras.getString("code_des");
		paymentEntity = bookExtras.getParcelable("code_payment_entity");
		destineDirectory = bookExtras.getString("code_destine_relative_directory");
		sourceUrl = bookExtras.getString("key_primeval_url");
		if (filePath != null) {
			currentFile = new File(filePath);
			currentFileName = compressEntryName != null ? compressEntryName : currentFile.getName();
			findNeighbours();
		}
		chapterList = NovelZoneSession.getInstance();
		chapterIndex = bookExtras.getInt("chapter_index", bookExtras.getInt("chapterIndex", 0));
		nextChmIndex = chapterIndex + 1;
		previousChmIndex = chapterIndex - 1;
		if (isOnlineBook() && bookKey != null && currentFile != null && currentFile.exists()) {
			// The chapter's file is kept by book and chapter, so going back to it opens this file.
			ChapterRecordDb records = new ChapterRecordDb(appContext);
			records.open();
			records.save(filePath, bookKey, chapterIndex, chapterName, bookExtras.getString("bookname"), bookExtras.getString("siteid"),
					bookExtras.getString("chaptersurl"), bookAuthor, bookExtras.getInt("siteFlag"), chapterCount, fromSource, sourceUrl);
			records.close();
		}
	}

	/** The readable files before and after this one in its folder, by name. */
	private void findNeighbours() {
		nextFile = null;
		previousFile = null;
		File dir = currentFile.getParentFile();
		File[] files = dir == null ? null : dir.listFiles(new TextFileFilter(this));
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equals(currentFile.getName())) {
				previousFile = i > 0 ? files[i - 1] : null;
				nextFile = i + 1 < files.length ? files[i + 1] : null;
			}
		}
	}

	// ---- parsing

	/**
	 * Makes the document readable: an archive entry is extracted to the temp folder first. Runs on
	 * a worker thread; the viewer is initialised (message 105) once it is done.
	 */
	final void parseDocument() {
		try {
			if (compressFilePath != null && compressEntryName != null && !new File(filePath).isFile()) {
				if (compressFileHolder.getCompressFile(compressFilePath) == null) {
					errorMessageHandler.sendEmptyMessage(-1);
					return;
				}
			}
			parseDone = filePath != null && new File(filePath).isFile();
			chmBook = parseDone && isFileType(".chm") ? ChmFile.open(filePath) : null;
			EpubReader epub = parseDone && isFileType(".epub") ? EpubReader.open(filePath) : null;
			epubBook = epub == null ? null : epub.getChapterList();
			if (chmBook != null || epubBook != null) {
				// A book of chapters: its next and previous articles are its neighbouring chapters.
				int count = chmBook != null ? chmBook.getIndex().size() : epubBook.getChapters().size();
				nextFile = nextChmIndex < count ? currentFile : null;
				previousFile = previousChmIndex >= 0 ? currentFile : null;
			}
		} catch (Exception e) {
			Logger.error(e);
			parseDone = false;
		}
		if (parseDone) {
			uiHandler.sendEmptyMessage(105);
		}
		uiHandler.sendEmptyMessage(1);
	}

	final boolean isParseDone() {
		return parseDone;
	}

	/** Messages the base handler does not handle itself. */
	protected void handleMessage(int what, Object obj, Bundle data) {
	}

	final void dispatchMessage(int what, Object obj, Bundle data) {
		handleMessage(what, obj, data);
	}

	/** The state that goes to the history when the viewer closes. */
	protected ReaderState buildReaderState() {
		return null;
	}

	// ---- file types and urls

	final boolean isFileType(String ending) {
		return filePath != null && filePath.toLowerCase(Locale.ROOT).endsWith(ending);
	}

	final boolean matchesFileEnding(int arrayId) {
		return filePath != null && matchesEndings(filePath.toLowerCase(Locale.ROOT), new int[] {arrayId});
	}

	/** True when the lower-case name ends in an ending of one of the string arrays. */
	static boolean matchesEndings(String name, int[] arrayIds) {
		if (appContext == null || name == null) {
			return false;
		}
		for (int id : arrayIds) {
			for (String ending : appContext.getResources().getStringArray(id)) {
				if (name.endsWith(ending.toLowerCase(Locale.ROOT))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Archive entries the viewers can show: text, web pages and pictures. */
	static boolean isSupportedName(String name) {
		return name != null && matchesEndings(name.toLowerCase(Locale.ROOT),
				new int[] {R.array.fileEndingText, R.array.fileEndingHTML, R.array.fileEndingImage});
	}

	/** True for a chapter read or listened to online. */
	final boolean isOnlineBook() {
		String url = getIntent().getStringExtra("key_primeval_url");
		return url != null && (url.contains("ndaction:readonline") || url.contains("ndaction:listenonline"));
	}

	/** The address inside an action url, "ndaction:readonline(http://a/b?id=1)" gives the inner url, decoded. */
	static String decodeUrl(String url) {
		if (url == null) {
			return null;
		}
		String inner = url;
		int open = url.indexOf('(');
		if (url.startsWith("ndaction:") && open > 0 && url.endsWith(")")) {
			inner = url.substring(open + 1, url.length() - 1);
		}
		try {
			return URLDecoder.decode(inner, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return inner;
		}
	}

	/** The value of a query parameter, matched without case, or null. */
	static String queryParameter(String url, String name) {
		if (url == null) {
			return null;
		}
		String lower = url.toLowerCase(Locale.ROOT);
		String key = name.toLowerCase(Locale.ROOT) + "=";
		int at = lower.indexOf(key);
		while (at > 0 && lower.charAt(at - 1) != '?' && lower.charAt(at - 1) != '&') {
			at = lower.indexOf(key, at + 1);
		}
		if (at < 0) {
			return null;
		}
		int end = url.indexOf('&', at);
		String value = url.substring(at + key.length(), end < 0 ? url.length() : end);
		int paren = value.indexOf(')');
		return paren >= 0 ? value.substring(0, paren) : value;
	}

	static String parseBookId(String url) {
		String id = queryParameter(decodeUrl(url), "bookid");
		return id != null ? id : queryParameter(decodeUrl(url), "id");
	}

	static String parseArticleId(String url) {
		String id = queryParameter(url, "articleid");
		return id != null ? id : queryParameter(url, "chapterid");
	}

	static String parseLinkType(String url) {
		return queryParameter(url, "restype");
	}

	/** The resource type of an action url (5 a novel, 8 a book ...), or -1. */
	static int getUrlType(String url) {
		try {
			String type = parseLinkType(url);
			return type == null ? -1 : Integer.parseInt(type.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Key under which a rebuilt page view finds the position of this text. */
	final String getReaderKey() {
		return filePath + "|" + (chapterName == null ? "" : chapterName);
	}

	// ---- opening documents; a viewer that shows the document itself overrides these

	/** Shows the document of the intent in this viewer (another chapter of the book). */
	final void openViewer(Bundle state, Intent intent) {
		intent.setClass(this, TextViewerActivity.class);
		reopen(state, intent);
	}

	/** Starts another viewer on the intent; the caller closes this one. */
	final void startViewer(Intent intent) {
		intent.setClass(this, TextViewerActivity.class);
		startActivity(intent);
	}

	/** Shows the viewer again for another intent: its document is parsed again, as on create. */
	public void reopen(Bundle state, Intent intent) {
		setIntent(intent);
		readLaunchExtras(intent);
		uiHandler.sendEmptyMessage(2);
	}

	protected void openChapter(int index, boolean autoScroll, int jumpState, int playbook) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtra("absolutePath", filePath);
		intent.putExtra("chapter_index", index);
		intent.putExtra("key_auto_scroll", autoScroll);
		intent.putExtra("key_jump_state", jumpState);
		intent.putExtra("key_auto_playbook", playbook);
		openViewer(null, intent);
	}

	/** Opens the chapter after the screen's current work is done. */
	final void openChapterDeferred(final int index, final boolean autoScroll, final int jumpState, final int playbook) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				openChapter(index, autoScroll, jumpState, playbook);
			}
		});
	}

	protected void openFile(File file, boolean autoScroll, int jumpState, int playbook) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtra("absolutePath", file.getAbsolutePath());
		intent.putExtra("key_auto_scroll", autoScroll);
		intent.putExtra("key_jump_state", jumpState);
		intent.putExtra("key_auto_playbook", playbook);
		startViewer(intent);
	}

	protected void openFromPath(String from, String url) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtra("absolutePath", url);
		intent.putExtra("from", from);
		startViewer(intent);
	}

	protected void openFileAt(String archivePath, String entry, boolean autoScroll, int jumpState, int playbook) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtras(buildCompressBundle(archivePath, entry));
		intent.putExtra("key_auto_scroll", autoScroll);
		intent.putExtra("key_jump_state", jumpState);
		intent.putExtra("key_auto_playbook", playbook);
		startViewer(intent);
	}

	protected void openRecent(boolean autoScroll, int jumpState, int playbook) {
		if (compressFilePath != null && compressEntryName != null) {
			openFileAt(compressFilePath, compressEntryName, autoScroll, jumpState, playbook);
		}
	}

	protected boolean resumeReading(boolean autoScroll, int playbook) {
		if (currentFile == null) {
			return false;
		}
		openFile(currentFile, autoScroll, -2, playbook);
		return true;
	}

	protected void openAt(int chapterIndex, boolean autoScroll, int jumpState, int playbook) {
		openChapter(chapterIndex, autoScroll, jumpState, playbook);
	}

	protected void openPath(String path, String name, boolean autoScroll, int jumpState, int playbook) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtra("absolutePath", path);
		intent.putExtra("chapterName", name);
		intent.putExtra("key_auto_scroll", autoScroll);
		intent.putExtra("key_jump_state", jumpState);
		intent.putExtra("key_auto_playbook", playbook);
		startViewer(intent);
	}

	/** Starts loading what the next open needs; true when something was started. */
	protected boolean startPreload() {
		return false;
	}

	protected void pauseReading() {
		parseDone = false;
	}

	/** Takes the scroll state before the viewer is rebuilt. */
	protected void captureScroll() {
	}

	/** The end of the document was reached. */
	protected void onReachEnd() {
		Logger.debug("end of " + filePath);
	}

	/**
	 * Extras that open one entry of an archive, as the archive's contents screen gives them: the
	 * archive is the path and the entry's id its chapter index.
	 */
	final Bundle buildCompressBundle(String archivePath, String entry) {
		Bundle bundle = new Bundle();
		int position = filePathList == null ? 0 : Math.max(0, filePathList.indexOf(entry));
		bundle.putString("from", "RARBrowser");
		bundle.putString("compressFileAbsolutePath", archivePath);
		bundle.putString("chapterName", entry);
		bundle.putString("absolutePath", archivePath);
		if (compressEntryIds != null && position < compressEntryIds.size()) {
			bundle.putInt("chapterIndex", Integer.parseInt(compressEntryIds.get(position)));
		}
		bundle.putStringArrayList("filePathList", filePathList);
		bundle.putStringArrayList("fileList", fileList);
		bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
		bundle.putInt("filePosition", position);
		return bundle;
	}

	/** Before reopening: the old document's state is dropped. */
	final void prepareReopen() {
		parseDone = false;
		initialized = false;
	}

	final void resetReading() {
		prepareReopen();
		currentFile = null;
		currentFileName = null;
	}

	// ---- reading history

	/** Stores where the file was left: it becomes the newest row of the reading history. */
	final void saveProgress(String path, long location, float percent, int sectOffset) {
		if (path == null) {
			return;
		}
		if (isOnlineChapter) {
			// A chapter of an online text magazine is the magazine's row: its key and link, so the
			// history reopens the magazine at this chapter.
			String name = bookExtras.getString("magazineName");
			path = MagazineKeyParser.buildKey(201, bookExtras.getLong("magazineId", -1), name == null ? null : name.trim());
		}
		historyDb.open();
		try {
			historyDb.delete(path);
			FavoriteRecord record = new FavoriteRecord();
			record.setFilePath(path);
			record.setBookName(path.substring(path.lastIndexOf('/') + 1));
			record.setLocation(location);
			record.setSectOffset(sectOffset);
			record.setActualOffset((int) (location + sectOffset));
			record.setReadTime(System.currentTimeMillis());
			record.setProgress(Math.round(percent)); // TextDraw.getPercent: 0 to 100
			record.setChapterName(chapterName);
			record.setChapterIndex(chapterIndex);
			record.setActionUrl(sourceUrl);
			// the key names the magazine's id for an online chapter
			record.setBookId(isOnlineChapter ? null : bookKey);
			record.setBookType(-1);
			historyDb.insert(record);
		} finally {
			historyDb.close();
		}
	}

	/** Opens the next readable file of the folder, or chapter of a CHM or EPUB; false at the end. */
	final boolean loadNextChapter(boolean autoScroll, int playbook) {
		if (nextFile == null) {
			return false;
		}
		if (chmBook != null || epubBook != null) {
			openChapter(nextChmIndex, autoScroll, -2, playbook);
			return true;
		}
		openFile(nextFile, autoScroll, -2, playbook);
		return true;
	}

	/** Opens the previous file of the folder (or chapter) at jumpState; false when there is none. */
	final boolean loadPreviousChapter(int jumpState) {
		if (previousFile == null) {
			return false;
		}
		if (chmBook != null || epubBook != null) {
			openChapter(previousChmIndex, false, jumpState, 0);
			return true;
		}
		openFile(previousFile, false, jumpState, 0);
		return true;
	}

	// ---- online chapters

	/**
	 * Downloads the chapter at chapterIndex + offset of the online book (reload fetches it again)
	 * and says how that went: status 6 with the local path when it is there, 3 when it failed. A
	 * book opened by a readonline link without catalogue loads it through ChapterDownloader (login,
	 * purchase and recharge states as it answers); null for any other book.
	 */
	final ChapterState requestChapter(int offset, Boolean dialog, boolean reload, boolean viewReady) {
		if (chapterList == null) {
			ActionParser link = ActionParser.parse(getIntent().getStringExtra("key_primeval_url"));
			return link == null ? null : new com.nd.android.pandareader.chapterdownload.ChapterDownloader(this)
					.loadChapter(com.nd.android.pandareader.common.BookParser.parseBook(link.getUrl()), chapterIndex + offset, reload, Boolean.TRUE.equals(dialog));
		}
		ChapterState state = new ChapterState();
		boolean ok = chapterList.downloadChapter(chapterIndex + offset + 1, reload);
		state.setStatus(ok ? 6 : 3);
		if (ok) {
			state.setLocalPath(chapterList.getLocalPath());
		} else if (Boolean.TRUE.equals(dialog) && viewReady) {
			state.setMessage(getString(R.string.chapter_load_failed));
		}
		return state;
	}

	/**
	 * Opens another chapter of the online book read now: the launch action with its book and
	 * chapter ids replaced.
	 */
	final void loadChapterFromUrl(String bookId, String chapterId) {
		String url = getIntent().getStringExtra("key_primeval_url");
		if (url == null) {
			hideWaiting();
			return;
		}
		url = url.replaceAll("(?i)([?&]bookid=)[^&)]*", "$1" + bookId).replaceAll("(?i)([?&](chapterid|articleid)=)[^&)]*", "$1" + chapterId);
		NdActionRouter.dispatch(this, ActionParser.parse(url));
	}

	final boolean hasChapterList() {
		return chapterList != null;
	}

	/** Loaded catalogue pages are fetched on a worker thread unless the screen waits for them. */
	final boolean isLoadAsync() {
		return !isOnlineChapter;
	}

	/**
	 * Loads the catalogue page (20 chapters each) that holds the chapter next to the current one:
	 * direction -2 the next, -1 the previous.
	 */
	final void loadChapterList(int direction, Boolean reload, boolean names, boolean async) {
		if (chapterList == null) {
			return;
		}
		final int index = startChapterIndex + (direction == -2 ? 1 : -1);
		final int page = Math.max(0, index) / 20 + 1;
		Runnable load = new Runnable() {
			@Override
			public void run() {
				chapterList.loadPage(page);
				ArrayList<String> list = new ArrayList<String>();
				if (chapterList.getChapters() != null) {
					for (Object c : chapterList.getChapters()) {
						list.add(String.valueOf(c));
					}
				}
				chapterNames = list;
			}
		};
		if (async && !Boolean.TRUE.equals(reload)) {
			new Thread(load).start();
		} else {
			load.run();
		}
	}

	/** Name of a chapter of an online book from the loaded catalogue page, or null. */
	final String getChapterName(String book, int index) {
		if (chapterNames == null || index < 0 || TextUtils.isEmpty(book)) {
			return null;
		}
		int slot = index % 20;
		return slot < chapterNames.size() ? chapterNames.get(slot) : null;
	}
}
