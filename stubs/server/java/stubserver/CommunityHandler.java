package stubserver;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store.Account;
import stubserver.Store.Book;
import stubserver.Store.Post;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Comments, tips (rewards) and notes on books. Posting: Service/NewResComment.ashx with
 * action=postquestion (resType, resId, scoreValue, content), action=postrewardcomment (resCoin,
 * content; a payment, so the billing stand-in refuses it) or action=postnote (content, quote); the
 * reply is {@code <code>0</code>} or an {@code <error>}. Listing, newest first, in the Nd*Data
 * shape: BookComments, BookRewards and BookNotes .ashx (resid, pi, ps); and the HTML comment page
 * of a chapter (Comment/Chapter.aspx?bookname&chaptername).
 */
final class CommunityHandler implements StubServer.Handler {

	private static final String[] LISTS = { "/service/bookcomments.ashx", "/service/bookrewards.ashx", "/service/booknotes.ashx" };

	private final Store store;

	CommunityHandler(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Req req) throws Exception {
		for (int kind = 0; kind < LISTS.length; kind++) {
			if (path.endsWith(LISTS[kind])) {
				return Reply.xml(list(kind, store.book(req.get("resid")), req));
			}
		}
		if (path.endsWith("/service/newrescomment.ashx")) {
			return Reply.xml(post(req));
		}
		if (path.endsWith("/comment/chapter.aspx")) {
			return Reply.html(chapterPage(req));
		}
		return null;
	}

	private String post(Req req) {
		Account a = store.user(req);
		Book b = store.book(req.get("resId"));
		String action = req.get("action");
		String content = req.get("content").trim();
		int kind = action.equals("postquestion") ? 0 : action.equals("postrewardcomment") ? 1 : action.equals("postnote") ? 2 : -1;
		if (kind < 0) {
			return Xml.fail(1, "Unknown action.");
		}
		if (a == null) {
			return Xml.fail(PayHandler.SESSION_EXPIRED, "Please sign in first.");
		}
		if (b == null || content.length() == 0 && kind != 1) {
			return Xml.fail(1, b == null ? "No such book." : "The comment is empty.");
		}
		Post p = new Post();
		p.kind = kind;
		p.bookId = b.id;
		p.author = a;
		p.content = kind == 2 ? content + "\r" + req.get("quote") : content;
		p.value = kind == 0 ? Math.max(0, Math.min(5, req.getInt("scoreValue", 0))) : kind == 1 ? req.getInt("resCoin", 0) : 0;
		p.time = System.currentTimeMillis();
		if (kind == 1) {
			if (p.value <= 0) {
				return Xml.fail(1, "Choose how many coins to give.");
			}
			return PayHandler.unpaid(store, a, "Reward for " + b.title, b, 1, p.value);
		}
		store.posts.add(p);
		return Xml.ok(new Xml().el("count", count(kind, b)));
	}

	private int count(int kind, Book b) {
		int n = 0;
		for (Post p : store.posts) {
			n += p.kind == kind && p.bookId.equals(b.id) ? 1 : 0;
		}
		return n;
	}

	private String list(int kind, Book b, Req req) {
		if (b == null) {
			return Xml.fail(10001, "No such book.");
		}
		int pi = Math.max(1, req.getInt("pi", 1));
		int ps = Math.max(1, req.getInt("ps", 20));
		List<Post> posts = new ArrayList<Post>();
		for (int i = store.posts.size() - 1; i >= 0; i--) {
			Post p = store.posts.get(i);
			if (p.kind == kind && p.bookId.equals(b.id)) {
				posts.add(p);
			}
		}
		Xml data = new Xml().pageInfo(pi, ps, posts.size());
		for (Post p : AccountHandler.page(posts, pi, ps)) {
			data.open("item").el("nickName", p.author.nick).el("addTime", AccountHandler.date(p.time)).el("content", p.content)
					.el(kind == 2 ? "nickImgUrl" : "nickImgSrc", req.base + "Images/avatar.png").el("vipImgSrc", "").el("heroImgSrc", "");
			if (kind == 1) {
				data.el("coin", p.value + " coins");
			}
			data.close("item");
		}
		return Xml.nd(data);
	}

	private String chapterPage(Req req) {
		Book b = null;
		for (Book candidate : store.books.values()) {
			b = candidate.title.equalsIgnoreCase(req.get("bookname")) ? candidate : b;
		}
		String title = Xml.esc(req.get("chaptername"));
		if (b == null) {
			return BookHandler.page(title, "<p>This book is not in the shop.</p>");
		}
		StringBuilder sb = new StringBuilder("<p>").append(Xml.esc(b.title)).append("</p><ul>");
		for (int i = store.posts.size() - 1; i >= 0; i--) {
			Post p = store.posts.get(i);
			if (p.kind == 0 && p.bookId.equals(b.id)) {
				sb.append("<li>").append(Xml.esc(p.author.nick)).append(" (").append(AccountHandler.date(p.time)).append("): ")
						.append(Xml.esc(p.content)).append("</li>");
			}
		}
		sb.append("</ul><form method=\"post\" action=\"").append(req.base)
				.append("Service/NewResComment.ashx?action=postquestion\"><input type=\"hidden\" name=\"resType\" value=\"")
				.append(b.resType).append("\"/><input type=\"hidden\" name=\"resId\" value=\"").append(b.id)
				.append("\"/><textarea name=\"content\"></textarea><input type=\"submit\" value=\"Comment\"/></form>");
		return BookHandler.page(title, sb.toString());
	}
}
