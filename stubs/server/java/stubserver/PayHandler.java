package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Account;
import stubserver.Store.Book;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Billing, a stand-in: it takes no payments. A purchase of what costs something by the server's own
 * prices (a paid chapter, a book with paid chapters, a priced font of lists.properties, or an item
 * the server cannot name) and every recharge or SMS payment answer unpaid (code 10, which the client
 * answers with its recharge offer), and the purchase is kept as an unpaid order of the account;
 * what is free, or bought before (Account.purchases), is answered with its download address.
 * Serves the purchase query (Pay/Purchase.ashx, also the pay address of the shop's paypandacoin
 * links), the paid-chapter query (Pay/Chapter/SESSION/BOOK/N.zip, the catalogue's vipBaseUrl), the
 * batch requests (Pay/Batch.ashx, body {@code <data><i>N.zip</i>…</data>}), the purchase record
 * (PurchaseData.ashx, NdPurchaseData), the recharge page and the SMS recharge, whose link carries
 * the service number of lists.properties (sms.number). Without a session a purchase answers code 4
 * (session expired), which makes the client sign in.
 */
final class PayHandler implements StubServer.Handler {

	static final int NOT_ENOUGH_COINS = 10;
	static final int SESSION_EXPIRED = 4;
	private static final Pattern CHAPTER = Pattern.compile("/pay/chapter/([^/]*)/([^/]+)/(\\d+)\\.zip");
	private static final Pattern ITEM = Pattern.compile("<i>\\s*([^<]*?)\\s*</i>");

	private final Store store;

	PayHandler(Store store) {
		this.store = store;
	}

	/**
	 * The answer to a payment billing does not take: the purchase of count items named name (of
	 * the book, when there is one) for price coins (-1 when unknown) stays an unpaid order of a.
	 */
	static String unpaid(Store store, Account a, String name, Book book, int count, int price) {
		String number = String.valueOf(store.nextId());
		a.orders.add(0, new String[] { number, name, book == null ? "" : book.id, String.valueOf(count),
				String.valueOf(Math.max(0, price)), String.valueOf(System.currentTimeMillis()) });
		return Xml.fail(NOT_ENOUGH_COINS, "Not paid: " + (price < 0 ? "the payment" : "the payment of " + price + " coins")
				+ " for order " + number + " was not made.");
	}

	/** Records a payment of the account's own coins: its name, the book, the price and the time. */
	static void record(Account a, String name, String bookId, int price) {
		a.payments.add(0, new String[] { name, bookId, String.valueOf(price), String.valueOf(System.currentTimeMillis()) });
	}

	@Override
	public Reply handle(String path, Req req) throws Exception {
		// vipBaseUrl also comes as the base of a purchase query whose chapterid ends in N.zip; the request's
		// own session, newer than the catalogue's after a sign-in, is used first.
		Matcher chapter = CHAPTER.matcher(path.endsWith("/") ? path + req.get("chapterid").replaceAll(".*/", "") : path);
		if (chapter.matches()) {
			Store.Session s = store.session(store.user(req) != null ? req.get("sessionid") : chapter.group(1));
			return Reply.xml(buyChapter(s == null ? null : s.account, store.book(chapter.group(2)),
					Integer.parseInt(chapter.group(3)), s == null ? "" : s.id, req));
		}
		if (path.endsWith("/pay/purchase.ashx")) {
			return Reply.xml(purchase(req));
		}
		if (path.endsWith("/pay/batch.ashx")) {
			return Reply.xml(batch(req));
		}
		if (path.endsWith("/service/purchasedata.ashx")) {
			Account a = store.user(req);
			String key = req.get("key");
			if (a == null || !a.purchases.contains("key:" + key)) {
				return Reply.xml(Xml.fail(10001, "Not bought."));
			}
			return Reply.xml(Xml.nd(new Xml().el("downloadUrl", downloadUrl(req.base, key, req.get("sessionid")))));
		}
		if (path.endsWith("/pay/recharge.aspx")) {
			return Reply.html(recharge(req));
		}
		if (path.endsWith("/app_rechargesms.aspx")) {
			Account a = store.user(req);
			return Reply.html(BookHandler.page("SMS recharge", "<p>" + (a == null ? "Please sign in to recharge."
					: "The SMS payment was not made: your balance is still " + a.coins + " coins.") + "</p>"));
		}
		return null;
	}

	/** The purchase of a chapter, a book or a keyed item (font, plug-in) by the session's account, at the server's price. */
	private String purchase(Req req) {
		Account a = store.user(req);
		if (a == null) {
			return Xml.fail(SESSION_EXPIRED, "Your session has expired; please sign in.");
		}
		Book book = store.book(req.get("bookid"));
		String chapterId = req.get("chapterid");
		if (book != null && chapterId.matches("\\d+")) {
			return buyChapter(a, book, Integer.parseInt(chapterId), req.get("sessionid"), req);
		}
		String key = book != null ? "book:" + book.id : "key:" + req.get("key");
		if (!a.purchases.contains(key)) {
			int price = book != null ? (book.hasPaidChapters() ? book.price * (book.chapters.size() - book.free) : 0) : keyPrice(req.get("key"));
			if (price != 0) {
				return unpaid(store, a, book != null ? book.title : req.get("key").length() > 0 ? req.get("key") : "An unnamed item",
						book, 1, price);
			}
		}
		String url = book != null ? req.base + "Books/" + book.id + ".txt?sessionid=" + req.get("sessionid")
				: downloadUrl(req.base, req.get("key"), req.get("sessionid"));
		return Xml.ok(new Xml().open("item").el("downloadUrl", url).el("type", book != null ? "txt" : "zip").close("item"));
	}

	/** The price of a keyed item: font N ("fontN") from lists.properties; -1 for an item the server doesn't know. */
	private int keyPrice(String key) {
		for (Map<String, String> f : store.list("font")) {
			if (key.equals("font" + f.get("index"))) {
				return Integer.parseInt(f.get("price"));
			}
		}
		return -1;
	}

	private String buyChapter(Account a, Book book, int n, String sessionId, Req req) {
		if (book == null || n < 1 || n > book.chapters.size()) {
			return Xml.fail(1, "No such chapter.");
		}
		if (book.isPaid(n) && a == null) {
			return Xml.fail(SESSION_EXPIRED, "Your session has expired; please sign in.");
		}
		if (book.isPaid(n) && !a.purchases.contains(book.id + "/" + n)) {
			return unpaid(store, a, book.chapters.get(n - 1)[0], book, 1, book.price);
		}
		return Xml.ok(new Xml().open("item").el("downloadUrl", BookHandler.chapterUrl(req.base, book, n, sessionId))
				.el("type", "zip").close("item"));
	}

	/** Batch requests on the chapters listed in the body, of the book named by bookid. */
	private String batch(Req req) {
		Account a = store.user(req);
		Book book = store.book(req.get("bookid"));
		if (book == null) {
			return Xml.fail(1, "No such book.");
		}
		List<Integer> chapters = new ArrayList<Integer>();
		Matcher items = ITEM.matcher(new String(StubServer.gunzip(req.body), StandardCharsets.UTF_8));
		while (items.find()) {
			Matcher num = Pattern.compile("(\\d+)(\\.zip)?$").matcher(items.group(1));
			if (num.find() && Integer.parseInt(num.group(1)) <= book.chapters.size()) {
				chapters.add(Integer.parseInt(num.group(1)));
			}
		}
		int due = 0;
		for (int n : chapters) {
			due += book.isPaid(n) && (a == null || !a.purchases.contains(book.id + "/" + n)) ? book.price : 0;
		}
		String action = req.get("action");
		if (action.equals("sum") || action.equals("query")) {
			return Xml.ok(new Xml().open("item").el("message", chapters.size() + " chapters, " + due + " coins to pay")
					.el("price", due).close("item"));
		}
		if (due > 0 && a == null) {
			return Xml.fail(SESSION_EXPIRED, "Your session has expired; please sign in.");
		}
		if (action.equals("purchase") && due > 0) {
			return unpaid(store, a, book.title, book, due / book.price, due);
		}
		StringBuilder data = new StringBuilder();
		for (int n : chapters) {
			if (!book.isPaid(n) || a != null && a.purchases.contains(book.id + "/" + n)) {
				data.append("<item id=\"").append(n).append(".zip\"><downloadUrl>")
						.append(Xml.esc(BookHandler.chapterUrl(req.base, book, n, req.get("sessionid")))).append("</downloadUrl></item>");
			}
		}
		return Xml.reply(0, "", null, null).replace("<data></data>", "<data>" + data + "</data>");
	}

	/** Where a bought keyed item is fetched: font N ("fontN") from Fonts/, anything else from Packages/. */
	private static String downloadUrl(String base, String key, String sessionId) {
		return key.matches("font\\d+") ? base + "Fonts/" + key.substring(4) + ".zip?sessionid=" + sessionId
				: base + "Packages/" + key;
	}

	private String recharge(Req req) {
		Account a = store.user(req);
		if (a == null) {
			return BookHandler.page("Recharge", "<p>Please sign in to recharge.</p>");
		}
		if (req.get("amount").length() > 0) {
			return BookHandler.page("Recharge", "<p>The recharge was not paid: your balance is still " + a.coins + " coins.</p>");
		}
		StringBuilder body = new StringBuilder("<p>Balance: " + a.coins + " coins</p><ul>");
		for (int amount : new int[] { 10, 50, 100 }) {
			String q = "amount=" + amount + "&sessionid=" + req.get("sessionid");
			body.append("<li><a href=\"").append(req.base).append("Pay/Recharge.aspx?").append(q).append("\">").append(amount)
					.append(" coins</a> or <a href=\"").append(req.base).append("Pay/app_rechargesms.aspx?").append(q)
					.append("&hasphone=0&smsmodem=").append(BookHandler.enc(store.lists.getProperty("sms.number", ""))).append("\">by SMS</a></li>");
		}
		return BookHandler.page("Recharge", body.append("</ul>").toString());
	}
}
