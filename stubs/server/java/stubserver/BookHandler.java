package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Account;
import stubserver.Store.Book;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * The shop and its books: the shop pages (Shop/Index.aspx?tab=home|novel|book|magazine|cartoon)
 * (the magazine tab also lists MagazineHandler's page magazines with their readmag links)
 * and search results (Search/Index.aspx?keyword=), HTML listing the books of the data with the
 * {@code ndaction:} links the app acts on (readonline, download, paypandacoin, add, shareweixin);
 * the detail pages (Novel|Book|Zine|Cartoon/Detail.aspx?id=, Service/Visit.aspx?index=); the info,
 * visit and feedback pages; the catalogue (Service/ChapterList.ashx?bookid&pi&ps, the XML
 * ChapterCatalog parses; a chapter's name is its number in 4 digits and its title); chapters as zips
 * (Books/ID/N.zip or Books/ID/<name>, one N.txt inside; a paid chapter only
 * for a session that bought it) and whole books (Books/ID.txt); covers (Images/...); book detail,
 * book info, matching a local book, recommendations (BookDetail, BookInfo, AppraiseBook,
 * AppraiseRecommend .ashx); hot words (PopWords.ashx: the most searched words, then titles) and
 * suggestions (Suggest.ashx?key=); read counts of articles (ArticleSync.ashx).
 */
final class BookHandler implements StubServer.Handler {

	private static final Pattern CHAPTER_ZIP = Pattern.compile("/books/(\\w+)/(?:(\\d+)\\.zip|(\\d{4}).*)");
	private static final Pattern BOOK_TXT = Pattern.compile("/books/(\\w+)\\.txt");
	private static final Pattern DETAIL = Pattern.compile("/(novel|book|zine|cartoon)/detail\\.aspx");
	private static final String[][] TABS = { { "home", "Home", "0" }, { "novel", "Novels", "5" }, { "book", "Books", "8" },
			{ "magazine", "Magazines", "6" }, { "cartoon", "Cartoons", "11" } };

	private final Store store;

	BookHandler(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Req req) throws Exception {
		Matcher m;
		if ((m = CHAPTER_ZIP.matcher(path)).matches()) {
			Book b = store.book(m.group(1));
			int n = Integer.parseInt(m.group(2) != null ? m.group(2) : m.group(3));
			if (b == null || n < 1 || n > b.chapters.size()) {
				return Reply.notFound();
			}
			if (b.isPaid(n) && !bought(req, b.id + "/" + n)) {
				return Reply.forbidden("This chapter is not bought.");
			}
			String[] c = b.chapters.get(n - 1);
			return Reply.file("application/zip", Store.zip(n + ".txt", c[0] + "\n\n" + c[1] + "\n"));
		}
		if ((m = BOOK_TXT.matcher(path)).matches()) {
			Book b = store.book(m.group(1));
			if (b == null) {
				return Reply.notFound();
			}
			if (b.hasPaidChapters() && !bought(req, "book:" + b.id)) {
				return Reply.forbidden("This book is not bought.");
			}
			StringBuilder text = new StringBuilder(b.title).append("\n").append(b.author).append("\n\n");
			for (String[] c : b.chapters) {
				text.append(c[0]).append("\n\n").append(c[1]).append("\n\n");
			}
			return Reply.text(text.toString());
		}
		if (path.startsWith("/images/")) {
			return Reply.file("image/png", store.image(path.substring("/images/".length())));
		}
		if (path.endsWith("/shop/index.aspx")) {
			return Reply.html(shop(req));
		}
		if (path.endsWith("/search/index.aspx")) {
			return Reply.html(search(req));
		}
		if (DETAIL.matcher(path).matches() || path.endsWith("/service/visit.aspx")) {
			Book b = store.book(req.get("id").length() > 0 ? req.get("id") : req.get("index"));
			return b == null ? Reply.html(page("Not found", "<p>No such book.</p>")) : Reply.html(detail(b, req));
		}
		if (path.endsWith("/info/index.aspx")) {
			return Reply.html(info(req));
		}
		if (path.endsWith("/info/feedback.aspx")) {
			String content = req.get("content");
			if (content.length() > 0) {
				store.feedback.add(content);
				return Reply.html(page("Feedback", "<p>Thank you: your feedback (number " + store.feedback.size() + ") was received.</p>"));
			}
			return Reply.html(page("Feedback", "<form action=\"" + req.base + "Info/Feedback.aspx\"><textarea name=\"content\"></textarea>"
					+ "<input type=\"submit\" value=\"Send\"/></form>"));
		}
		if (path.endsWith("/service/chapterlist.ashx")) {
			return Reply.xml(catalogue(req));
		}
		if (path.endsWith("/service/bookdetail.ashx")) {
			Book b = store.book(req.get("resid"));
			if (b == null) {
				return Reply.xml(Xml.fail(10001, "No such book."));
			}
			int size = 0;
			for (String[] c : b.chapters) {
				size += c[1].length();
			}
			return Reply.xml(Xml.nd(new Xml().el("bookname", b.title).el("author", b.author).el("siteName", "Stub shop")
					.el("booktype", b.category).el("publishername", "").el("size", size / 1024 + 1 + " KB")
					.el("updateTime", b.chapters.size() + " chapters").el("panda_coin_string", price(b))
					.el("introduction", b.intro).el("imageLocalSrc", coverUrl(req.base, b))));
		}
		if (path.endsWith("/service/bookinfo.ashx")) {
			Book b = store.book(req.get("resid"));
			return Reply.xml(b == null ? Xml.fail(1, "No such book.") : Xml.ok(new Xml().el("bookname", b.title)
					.el("author", b.author).el("imgurl", coverUrl(req.base, b)).el("introduction", b.intro)));
		}
		if (path.endsWith("/service/appraisebook.ashx")) {
			return Reply.xml(appraise(req));
		}
		if (path.endsWith("/service/appraiserecommend.ashx")) {
			return Reply.xml(recommend(req));
		}
		if (path.endsWith("/search/popwords.ashx")) {
			Xml data = new Xml();
			for (String word : hotWords()) {
				data.el("keyword", word);
			}
			return Reply.xml(Xml.ok(data));
		}
		if (path.endsWith("/search/suggest.ashx")) {
			Xml data = new Xml();
			for (Book b : find(req.get("key"))) {
				data.open("item").el("name", b.title).close("item");
			}
			return Reply.xml(Xml.ok(data));
		}
		if (path.endsWith("/service/articlesync.ashx")) {
			String id = req.get("articleid");
			store.articleReads.put(id, (store.articleReads.containsKey(id) ? store.articleReads.get(id) : 0) + 1);
			return Reply.xml(Xml.ok(new Xml().el("count", store.articleReads.get(id))));
		}
		return null;
	}

	private boolean bought(Req req, String what) {
		Account a = store.user(req);
		return a != null && (a.purchases.contains(what) || a.purchases.contains("book:" + what.split("/")[0]));
	}

	/** The catalogue page pi of size ps; paid chapters are bought through vipBaseUrl, which carries the session. */
	private String catalogue(Req req) {
		Book b = store.book(req.get("bookid"));
		if (b == null) {
			return Xml.fail(1, "No such book.");
		}
		int pi = Math.max(1, req.getInt("pi", 1));
		int ps = Math.max(1, req.getInt("ps", 20));
		int total = b.chapters.size();
		StringBuilder items = new StringBuilder();
		for (int n = (pi - 1) * ps + 1; n <= Math.min(total, pi * ps); n++) {
			items.append(new Xml().open("item").el("id", n).el("name", String.format("%04d", n) + b.chapters.get(n - 1)[0])
					.el("coin", b.isPaid(n) ? b.price : 0).el("license", b.isPaid(n) ? 1 : 0).el("url", n + ".zip").close("item"));
		}
		String attributes = "bookLicense=\"0\" normalBaseUrl=\"" + enc(req.base + "Books/" + b.id + "/") + "\" vipBaseUrl=\""
				+ enc(req.base + "Pay/Chapter/" + req.get("sessionid") + "/" + b.id + "/") + "\"";
		return Xml.reply(0, "", attributes, null).replace("</data>", "<pageinfo><pagenum>" + Xml.pageCount(total, ps)
				+ "</pagenum><recordnum>" + total + "</recordnum><pageindex>" + pi + "</pageindex></pageinfo>" + items + "</data>");
	}

	/** The shop's book for a local file: a title found in the source or extra text, or the same author. */
	private String appraise(Req req) {
		String text = (req.get("source") + " " + req.get("extra")).toLowerCase(Locale.ENGLISH);
		Book found = null;
		for (Book b : store.books.values()) {
			if (text.contains(b.title.toLowerCase(Locale.ENGLISH))) {
				found = b;
			}
		}
		for (Book b : store.books.values()) {
			found = found == null && b.author.equalsIgnoreCase(req.get("author")) ? b : found;
		}
		return found == null ? Xml.fail(10001, "No matching book.")
				: Xml.nd(new Xml().el("bookId", found.id).el("bookName", found.title).el("resType", found.resType));
	}

	/** Books ranked by their comments (type 1), rewards (2), notes (3) or all posts (4). */
	private String recommend(Req req) {
		final int type = req.getInt("type", 4);
		List<Book> ranked = new ArrayList<Book>(store.books.values());
		final Map<String, Integer> score = new java.util.HashMap<String, Integer>();
		for (Store.Post p : store.posts) {
			if (type == 4 || p.kind == type - 1) {
				score.put(p.bookId, (score.containsKey(p.bookId) ? score.get(p.bookId) : 0) + 1);
			}
		}
		Collections.sort(ranked, (a, b) -> (score.containsKey(b.id) ? score.get(b.id) : 0) - (score.containsKey(a.id) ? score.get(a.id) : 0));
		String[] titles = { "", "Most discussed", "Most rewarded", "Most noted", "Readers also read" };
		Xml data = new Xml().el("pandaLocalIdentifyTitle", titles[Math.max(1, Math.min(4, type))]);
		for (Book b : ranked.subList(0, Math.min(4, ranked.size()))) {
			data.open("item").el("resName", b.title).el("resImg", coverUrl(req.base, b))
					.el("resUrl", b.hasPaidChapters() ? detailUrl(req.base, b) : downloadAction(req.base, b))
					.el("readOnlineHref", "ndaction:readonline(" + catalogueUrl(req.base, b) + ")")
					.el("id", b.id).el("category", typeLabel(b)).close("item");
		}
		return Xml.nd(data);
	}

	/**
	 * A recommendation's category: a book, magazine or comic goes by the label the app's shop
	 * tabs show for its kind (strings label_book, label_magazine, label_cartoon), a novel by its
	 * genre.
	 */
	private static String typeLabel(Book b) {
		return b.resType == 8 ? "Label book" : b.resType == 6 ? "Label magazine" : b.resType == 11 ? "Label cartoon" : b.category;
	}

	private List<String> hotWords() {
		List<Map.Entry<String, Integer>> counted = new ArrayList<Map.Entry<String, Integer>>(store.searches.entrySet());
		Collections.sort(counted, (a, b) -> b.getValue() - a.getValue());
		List<String> words = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : counted) {
			words.add(e.getKey());
		}
		for (Book b : store.books.values()) {
			if (!words.contains(b.title)) {
				words.add(b.title);
			}
		}
		return words.subList(0, Math.min(8, words.size()));
	}

	/** Books whose title, author or category holds the words. */
	private List<Book> find(String words) {
		List<Book> found = new ArrayList<Book>();
		String w = words.trim().toLowerCase(Locale.ENGLISH);
		for (Book b : store.books.values()) {
			if (w.length() > 0 && (b.title + " " + b.author + " " + b.category).toLowerCase(Locale.ENGLISH).contains(w)) {
				found.add(b);
			}
		}
		return found;
	}

	private String shop(Req req) {
		String tab = req.get("tab").length() == 0 ? "home" : req.get("tab");
		StringBuilder nav = new StringBuilder("<p>");
		String title = "Shop";
		int resType = 0;
		for (String[] t : TABS) {
			nav.append("<a href=\"").append(req.base).append("Shop/Index.aspx?tab=").append(t[0]).append("\">").append(t[1]).append("</a> ");
			if (t[0].equalsIgnoreCase(tab)) {
				title = t[1];
				resType = Integer.parseInt(t[2]);
			}
		}
		List<Book> list = new ArrayList<Book>();
		for (Book b : store.books.values()) {
			if (resType == 0 || b.resType == resType) {
				list.add(b);
			}
		}
		nav.append("<a href=\"ndaction:bookmark()\">My bookmarks</a>");
		nav.append("</p><form action=\"").append(req.base).append("Search/Index.aspx\"><input name=\"keyword\"/>")
				.append("<input type=\"submit\" value=\"Search\"/></form>");
		if (resType == 6) {
			nav.append(MagazineHandler.list(store, req));
		}
		return page(title, nav + bookList(list, req, "There are no books in this section yet."));
	}

	private String search(Req req) {
		String keyword = req.get("keyword").trim();
		if (keyword.length() > 0) {
			store.searches.put(keyword, (store.searches.containsKey(keyword) ? store.searches.get(keyword) : 0) + 1);
		}
		return page("Search: " + Xml.esc(keyword), bookList(find(keyword), req, "No book matches " + Xml.esc(keyword) + "."));
	}

	private String bookList(List<Book> books, Req req, String empty) {
		if (books.isEmpty()) {
			return "<p>" + empty + "</p>";
		}
		StringBuilder sb = new StringBuilder("<ul>");
		for (Book b : books) {
			// the detail page carries the session on, for its favourite link
			String session = req.get("sessionid").length() > 0 ? "&sessionid=" + enc(req.get("sessionid")) : "";
			sb.append("<li><img src=\"").append(coverUrl(req.base, b)).append("\"/> <a href=\"").append(detailUrl(req.base, b))
					.append(session).append("\">").append(Xml.esc(b.title)).append("</a> by ").append(Xml.esc(b.author)).append(" (")
					.append(price(b)).append(")<br/>").append(Xml.esc(b.intro)).append("<br/>").append(actions(b, req))
					.append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	/** The ndaction links of a book: read online, then download (free) or buy the whole book. */
	private String actions(Book b, Req req) {
		// a text magazine (restype 6) is read issue by issue through its index (readbook)
		StringBuilder sb = new StringBuilder(b.resType == 6 ? "<a href=\"ndaction:readbook(" + detailUrl(req.base, b) + "&name=" + enc(b.title)
				: "<a href=\"ndaction:readonline(" + catalogueUrl(req.base, b)).append(")\">Read online</a> ");
		if (b.hasPaidChapters()) {
			sb.append("<a href=\"ndaction:paypandacoin(").append(b.id).append(',').append(enc(b.title)).append(',')
					.append(b.price * (b.chapters.size() - b.free)).append(',').append(req.base).append("Pay/Purchase.ashx?bookid=")
					.append(b.id).append(',').append(b.id).append(")\">Buy the book</a>");
		} else {
			sb.append("<a href=\"").append(downloadAction(req.base, b)).append("\">Download</a>");
		}
		return sb.toString();
	}

	private String detail(Book b, Req req) {
		StringBuilder sb = new StringBuilder("<p><img src=\"").append(coverUrl(req.base, b)).append("\"/></p><p>")
				.append(Xml.esc(b.author)).append(" · ").append(Xml.esc(b.category)).append(" · ").append(price(b))
				.append("</p><p>").append(Xml.esc(b.intro)).append("</p><p>").append(actions(b, req))
				.append(" <a href=\"ndaction:add(").append(req.base).append("Service/Favorite.ashx?bookid=").append(b.id)
				.append("&sessionid=").append(req.get("sessionid")).append(")\">Add to favourites</a> <a href=\"ndaction:favorite()\">My favourites</a> <a href=\"ndaction:shareweixin(")
				.append(b.resType).append(',').append(b.id).append(',').append(Xml.esc(detailUrl(req.base, b)))
				.append(")\">Share</a></p><ol>");
		for (int n = 1; n <= b.chapters.size(); n++) {
			sb.append("<li>").append(Xml.esc(b.chapters.get(n - 1)[0])).append(b.isPaid(n) ? " (" + b.price + " coins)" : "").append("</li>");
		}
		sb.append("</ol><h2>Comments</h2><ul>");
		int shown = 0;
		for (int i = store.posts.size() - 1; i >= 0 && shown < 5; i--) {
			Store.Post p = store.posts.get(i);
			if (p.kind == 0 && p.bookId.equals(b.id)) {
				sb.append("<li>").append(Xml.esc(p.author.nick)).append(": ").append(Xml.esc(p.content)).append("</li>");
				shown++;
			}
		}
		sb.append("</ul><form method=\"post\" action=\"").append(req.base)
				.append("Service/NewResComment.ashx?action=postquestion\"><input type=\"hidden\" name=\"resType\" value=\"")
				.append(b.resType).append("\"/><input type=\"hidden\" name=\"resId\" value=\"").append(b.id)
				.append("\"/><input name=\"scoreValue\" value=\"5\"/><textarea name=\"content\"></textarea>")
				.append("<input type=\"submit\" value=\"Comment\"/></form>");
		return page(Xml.esc(b.title), sb.toString());
	}

	private String info(Req req) {
		if ("visit".equalsIgnoreCase(req.get("page"))) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (Map.Entry<String, Integer> e : store.articleReads.entrySet()) {
				sb.append("<li>Article ").append(Xml.esc(e.getKey())).append(": read ").append(e.getValue()).append(" times</li>");
			}
			return page("Most read", (store.articleReads.isEmpty() ? "<p>Nothing was read online yet.</p>" : sb + "</ul>")
					+ "<p><a href=\"" + req.base + "Shop/Index.aspx?tab=home\">To the shop</a></p>");
		}
		Account a = store.user(req);
		return page("About the service", "<p>" + store.books.size() + " books, " + store.accounts.size() + " readers.</p><p>"
				+ (a == null ? "You are not signed in." : "Signed in as " + Xml.esc(a.nick) + ", " + a.coins + " coins.")
				+ "</p><p><a href=\"" + req.base + "Shop/Index.aspx?tab=home\">To the shop</a> <a href=\"" + req.base
				+ "Info/Feedback.aspx\">Feedback</a></p>");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
	}

	private static String price(Book b) {
		return b.hasPaidChapters() ? b.free + " chapters free, then " + b.price + " coins a chapter" : "free";
	}

	static String coverUrl(String base, Book b) {
		return base + "Images/cover_" + b.id + ".png";
	}

	static String detailUrl(String base, Book b) {
		String kind = b.resType == 6 ? "Zine" : b.resType == 8 ? "Book" : b.resType == 11 ? "Cartoon" : "Novel";
		return base + kind + "/Detail.aspx?id=" + b.id;
	}

	static String catalogueUrl(String base, Book b) {
		return base + "Service/ChapterList.ashx?mt=4&bookid=" + b.id + "&bookname=" + enc(b.title) + "&siteid=1";
	}

	/** A chapter zip; a paid one carries the session that bought it. */
	static String chapterUrl(String base, Book b, int n, String sessionId) {
		return base + "Books/" + b.id + "/" + n + ".zip" + (b.isPaid(n) ? "?sessionid=" + sessionId : "");
	}

	private static String downloadAction(String base, Book b) {
		return "ndaction:download(" + base + "Books/" + b.id + ".txt,txt," + enc(b.title) + "," + b.id + ")";
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
