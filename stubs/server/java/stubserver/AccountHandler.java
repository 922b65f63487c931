/*
 * Serves the account side of the stub server: it picks a request by path suffix and, for
 * GetResourceData, by qt, then reads and changes the shared Store (accounts, sessions, device
 * keys, messages, posts) and answers with Xml strings, plain text or a binary packet. Sessions
 * come from store.newSession, and store.user(req) finds the signed-in account for most later
 * calls. Automatic sign-in only finds an account after a sign-in with autologin=1 has tied that
 * device key to it. Each message keeps the set of accounts that deleted it, and it leaves the
 * store once both its sender and its receiver are in that set.
 */
package stubserver;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;
import com.nd.crypto.ByteConverter;
import com.nd.crypto.Md5Hasher;
import com.nd.crypto.TripleDesCipher;
import com.nd.payload.ConfigPacket;
import com.nd.sdk.config.CodecUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import stubserver.Store.Account;
import stubserver.Store.Message;
import stubserver.Store.Session;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Sessions and accounts: automatic sign-in (GetResourceData qt=601, by the device key), sign-in
 * (qt=602; an unknown user name is registered by its first sign-in, a known one needs its
 * password), the bought chapters (qt=1006 with bookid, PaymentUtils), the user-centre packets of
 * com.nd.sdk (UP.aspx, read and written with the com.nd.payload layout), the user-centre pages and
 * operations (Service/UserCenter.ashx?code=, MetaDetailRetractor's request codes, see below), the daily sign-in (Sign.ashx), the reward card (RewardInfo.ashx) and adding a
 * favourite from a page (Favorite.ashx, answered in the "msg:" form of the dynamic action).
 * <pre>
 * 1001 summary (NdPersonalData)    1002 account          1003 favourites (resType, pi, ps)
 * 1004 payment records             1005 reader heroes    1006 tickets
 * 1007 monthly tickets             1008 urge exchange    1009, 1010 urged books
 * 1012 audio orders                1013 conversations    1014 one conversation (sendid/recid, pi, ps)
 * -1   a template page (meta; the sign-in record)        2002 nickname (nickname)
 * 2003 send (recid or nickname, content)                 2004 mark read (sendid/recid)
 * 2005 exchange urges (urge)       3001 delete (autoid)  3002 delete a conversation (sendid/recid)
 * 3003 delete all messages         3004 remove favourite (bookid)   3005 clear favourites (resType)
 * </pre>
 * The other user of a conversation is whichever of sendid and recid is not the signed-in one.
 */
final class AccountHandler implements StubServer.Handler {

	private static final String SIGN_SALT = "YOUR_SIGN_SALT";
	/**
	 * The code given by every answer that needs a signed-in account and finds none.
	 */
	private static final int NOT_SIGNED_IN = 10002;

	private final Store store;

	AccountHandler(Store store) {
		this.store = store;
	}

	/**
	 * The path is matched by suffix, so any prefix before the service name is accepted; null means
	 * this handler does not serve the path, and an unknown qt on GetResourceData gets a failure
	 * reply with code 4.
	 */
	@Override
	public Reply handle(String path, Req req) throws Exception {
		if (path.endsWith("/usercenter/up.aspx")) {
			return userCentre(req);
		}
		if (path.endsWith("/service/sign.ashx")) {
			return Reply.xml(sign(req));
		}
		if (path.endsWith("/service/rewardinfo.ashx")) {
			Account a = store.user(req);
			return Reply.xml(a == null ? Xml.fail(NOT_SIGNED_IN, "Please sign in first.")
					: Xml.nd(new Xml().el("userName", a.nick).el("imgUrl", req.base + "Images/avatar.png").el("coin", a.coins)));
		}
		if (path.endsWith("/service/favorite.ashx")) {
			return Reply.text(addFavorite(req));
		}
		if (path.endsWith("/service/usercenter.ashx")) {
			Account a = store.user(req);
			return Reply.xml(a == null ? Xml.fail(NOT_SIGNED_IN, "Please sign in first.") : personal(req.getInt("code", 0), a, req));
		}
		if (!path.endsWith("/service/getresourcedata.aspx")) {
			return null;
		}
		int qt = req.getInt("qt", 0);
		if (qt == 601) {
			return Reply.xml(autoLogin(req));
		}
		if (qt == 602) {
			return Reply.xml(login(req));
		}
		if (qt == 1006) {
			return Reply.xml(purchasedChapters(req));
		}
		return Reply.xml(Xml.fail(4, "Unknown request " + qt + "."));
	}

	private String autoLogin(Req req) {
		String key = req.get("mobilekey");
		// An empty key fails before any digest is taken; otherwise the sign must equal the digest
		// of the key with SIGN_SALT appended, compared without regard to case.
		if (key.length() == 0 || !new SignatureGenerator().digest(key + SIGN_SALT).equalsIgnoreCase(req.get("sign"))) {
			return Xml.fail(1, "The device key is not signed.");
		}
		// A key with no tied account still gets a session, with a null account, and the reply then
		// carries an empty user name.
		Session s = store.newSession(store.deviceAccounts.get(key), key);
		return Xml.ok(new Xml().el("sessionid", s.id).el("username", s.account == null ? "" : s.account.name));
	}

	private String login(Req req) {
		String name = req.get("username");
		String password = req.get("password");
		// The name may hold only word characters, dots, at signs and hyphens, 2 to 32 of them;
		// "ab" passes, "a" or "a b" fails.
		if (!name.matches("[\\w.@-]{2,32}") || password.length() == 0) {
			return Xml.fail(1, "Enter a user name of 2 to 32 letters or digits and a password.");
		}
		Account a = store.account(name);
		// An unknown name is registered on the spot with the password it was sent with, so the
		// first sign-in for a name always succeeds.
		if (a == null) {
			a = store.newAccount(name);
			a.password = password;
		} else if (!store.passwordMatches(a, password)) {
			return Xml.fail(2, "Wrong user name or password.");
		}
		String key = req.get("mobilekey");
		Session s = store.newSession(a, key);
		// With autologin=1 the device key is tied to this account for qt=601. Otherwise the tie is
		// dropped only when it points at this account, so signing in elsewhere without autologin
		// leaves another account's tie alone.
		if (key.length() > 0) {
			if ("1".equals(req.get("autologin"))) {
				store.deviceAccounts.put(key, a);
			} else if (store.deviceAccounts.get(key) == a) {
				store.deviceAccounts.remove(key);
			}
		}
		return Xml.ok(new Xml().el("sessionid", s.id).el("username", a.name).el("nickname", a.nick));
	}

	/** PaymentUtils' query of the chapters bought of a book, signed with AppConfig.SIGN_KEYS[ts]. */
	private String purchasedChapters(Req req) {
		int ts = req.getInt("ts", -1);
		String bookId = req.get("bookid");
		// ts is range-checked before it indexes AppConfig.SIGN_KEYS, so a negative or too large ts
		// fails as a bad signature and never throws.
		if (ts < 0 || ts >= AppConfig.SIGN_KEYS.length || !new SignatureGenerator()
				.digest(bookId + req.get("mobilekey") + req.get("imsi") + ts + AppConfig.SIGN_KEYS[ts])
				.equalsIgnoreCase(req.get("sign"))) {
			return Xml.fail(3, "Bad signature.");
		}
		Account a = store.user(req);
		Xml data = new Xml();
		// A signed-out caller with a valid signature gets a successful reply with no items.
		if (a != null) {
			for (String p : a.purchases) {
				// Purchases are kept as "bookId/chapterId"; the trailing slash in the prefix keeps
				// book 12 from matching "123/7", and the chapter id is what follows the slash.
				if (p.startsWith(bookId + "/")) {
					data.open("item").el("chapterID", p.substring(bookId.length() + 1)).close("item");
				}
			}
		}
		return Xml.ok(data);
	}

	/** A user-centre packet: 51 turns a reader session into a user-centre one, 16 lists the accounts of a SIM. */
	private Reply userCentre(Req req) throws Exception {
		ConfigPacket packet = new ConfigPacket(req.body);
		if (!packet.isValid()) {
			return Reply.forbidden("bad packet");
		}
		// The requester's key is read from the raw body: a 16-bit length from bytes 8 and 9, low
		// byte first, then that many bytes from offset 10. Bytes 8 = 0x18 and 9 = 0x00 give a
		// 24-byte key at bytes 10 to 33, the same place packet() writes it in the reply.
		byte[] key = Arrays.copyOfRange(req.body, 10, 10 + (((req.body[8] & 0xff) | ((req.body[9] & 0xff) << 8))));
		String imsi = unscramble(packet.getJsonValue("IMSI"));
		Map<String, String> out = new LinkedHashMap<String, String>();
		int code;
		// Command 51 swaps a reader session for a fresh one with the same account and device key
		// and records the IMSI on that account; command 16 later finds accounts by that IMSI.
		if (packet.getCommand() == 51) {
			Session s = store.session(packet.getJsonValue("PandaBookSID"));
			// An unknown PandaBookSID gives code 1 and an empty body.
			if (s == null) {
				code = 1;
			} else {
				code = 0;
				out.put("SessionId", store.newSession(s.account, s.mobileKey).id);
				if (s.account != null && imsi.length() > 0) {
					s.account.imsis.add(imsi);
				}
			}
		} else if (packet.getCommand() == 16) {
			StringBuilder names = new StringBuilder();
			for (Account a : store.accounts.values()) {
				// An empty IMSI matches no account, so it always yields code 2 and an empty
				// Accounts value.
				if (imsi.length() > 0 && a.imsis.contains(imsi)) {
					names.append(names.length() > 0 ? "," : "").append(a.name);
				}
			}
			// Names are joined with commas in the iteration order of store.accounts; code 2 means
			// no account has this IMSI.
			code = names.length() > 0 ? 0 : 2;
			out.put("Accounts", names.toString());
		} else {
			// Any other command gets code 3 and an empty JSON body, still sealed with the
			// requester's key.
			code = 3;
		}
		// The reply echoes the request's command and platform, so the client can pair it with its
		// request.
		return Reply.file("application/octet-stream", packet(packet.getCommand(), packet.getPlatform(), code, key, out));
	}

	/** The IMSI as sent (two random letters after every second digit) without the letters. */
	static String unscramble(String sent) {
		StringBuilder sb = new StringBuilder();
		if (sent != null) {
			// The loop keeps two characters out of every four. "12ab34cd5" gives "12" at 0, "34"
			// at 4 and "5" at 8, so "12345"; a null value gives an empty string.
			for (int i = 0; i < sent.length(); i += 4) {
				sb.append(sent, i, Math.min(i + 2, sent.length()));
			}
		}
		return sb.toString();
	}

	/** A reply packet in the ConfigPacket layout, sealed with the requester's key. */
	static byte[] packet(short command, short platform, int code, byte[] key, Map<String, String> body) throws Exception {
		// The body is JSON of the map, UTF-8 encoded, gzip-compressed and then encrypted with the
		// requester's key.
		byte[] sealed = new TripleDesCipher(key).encrypt(
				CodecUtils.gzipCompress(new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ByteConverter.shortToBytes(command));
		out.write(ByteConverter.shortToBytes(platform));
		writeInt(out, code);
		out.write(ByteConverter.shortToBytes((short) key.length));
		out.write(key);
		writeInt(out, sealed.length);
		out.write(sealed);
		// The MD5 digest covers every byte written so far (header, key, length and sealed body)
		// and is appended last.
		out.write(Md5Hasher.digest(out.toByteArray()));
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++) {
			// The int is written low byte first; code 3 becomes 03 00 00 00.
			out.write((v >> (8 * i)) & 0xff);
		}
	}

	/** Once a day; the coins grow over a run of days in a row (lists.properties sign.coins). */
	private String sign(Req req) {
		Account a = store.user(req);
		// Only action=detail works without an account, so a is non-null from the detail branch on.
		if (a == null && !"detail".equals(req.get("action"))) {
			return Xml.fail(NOT_SIGNED_IN, "Please sign in first.");
		}
		// sign.coins is a comma list of the coins for day 1, day 2 and so on of a run; with no
		// such property the list is the single value 5.
		String[] coins = store.lists.getProperty("sign.coins", "5").split(",");
		long today = Store.today();
		// A run goes on while the last sign-in was yesterday or today; a null account is never
		// running, which keeps a.signRun from being read for a signed-out reader.
		boolean running = a != null && a.signDay >= today - 1;
		if ("detail".equals(req.get("action"))) { // the coin list; a signed-out reader sees it too (ReadPanelController.showSignPanel)
			Xml data = new Xml().open("coinList");
			for (String c : coins) {
				data.el("item", c.trim());
			}
			// enable is 0 only for an account that has signed in today, and index is the day of
			// the current run, or 0 once a day was missed.
			return Xml.nd(data.close("coinList").el("index", running ? a.signRun : 0).el("enable", a != null && a.signDay == today ? 0 : 1));
		}
		if (a.signDay == today) {
			return Xml.reply(10001, "", null, new Xml().el("toastText", "You have signed in today already."));
		}
		// A run longer than the list starts over: with coins "5,10,15", day 3 signed yesterday
		// gives 3 % 3 + 1 = 1 today, so 5 coins. A missed day resets the run to 1.
		a.signRun = running ? a.signRun % coins.length + 1 : 1;
		a.signDay = today;
		int got = Integer.parseInt(coins[a.signRun - 1].trim());
		a.coins += got;
		// Each sign-in is logged as its day label, the coins and the time; the -1 page lists this
		// log.
		a.signs.add(new String[] { "Sign-in day " + a.signRun, String.valueOf(got), date(System.currentTimeMillis()) });
		return Xml.nd(new Xml().el("toastText", "Signed in: " + got + " coins added."));
	}

	private String addFavorite(Req req) {
		Account a = store.user(req);
		// The book is looked up before the sign-in check, but the sign-in failure is reported
		// first.
		Store.Book book = store.book(req.get("bookid"));
		if (a == null) {
			return "msg:Please sign in first.";
		}
		if (book == null) {
			return "msg:No such book.";
		}
		// A book already in the favourites, matched by id, is not added twice.
		for (String[] f : a.favorites) {
			if (f[0].equals(book.id)) {
				return "msg:" + book.title + " is in your favourites already.";
			}
		}
		// New favourites go to the front, so the list stays newest first; a favourite holds book
		// id, resType and the time in milliseconds.
		a.favorites.add(0, new String[] { book.id, String.valueOf(book.resType), String.valueOf(System.currentTimeMillis()) });
		return "msg:" + book.title + " was added to your favourites.";
	}

	private String personal(int qt, Account a, Req req) {
		// pi and ps are at least 1, so page() never gets a negative start; pi=0 shows page 1.
		int pi = Math.max(1, req.getInt("pi", 1));
		int ps = Math.max(1, req.getInt("ps", 20));
		switch (qt) {
		case 1001:
			return summary(a, req);
		case 1002: {
			int spent = 0;
			for (String[] p : a.payments) {
				// A payment row holds name, book id, amount and time in milliseconds; the amount
				// sits at index 2.
				spent += Integer.parseInt(p[2]);
			}
			int comments = 0;
			for (Store.Post p : store.posts) {
				// Every post by the account counts as a comment, of any kind.
				comments += p.author == a ? 1 : 0;
			}
			return Xml.nd(new Xml().open("head").el("title", a.nick + "'s account").el("totalCoin", a.coins).close("head")
					.open("accoundEntryList").open("item").el("title", "Coins").el("coin", a.coins)
					.el("url", req.base + "Pay/Recharge.aspx").close("item").open("item").el("title", "Spent")
					.el("coin", spent).el("url", "").close("item").close("accoundEntryList").open("integralEntryList")
					.open("item").el("title", "Days signed in a row").el("grade", a.signDay >= Store.today() - 1 ? a.signRun : 0)
					.el("url", "").close("item").open("item").el("title", "Comments").el("grade", comments).el("url", "")
					.close("item").close("integralEntryList"));
		}
		case 1003: {
			List<String[]> favs = new ArrayList<String[]>();
			for (String[] f : a.favorites) {
				// An empty resType keeps every favourite; otherwise it must equal the stored
				// resType text.
				if (req.get("resType").length() == 0 || req.get("resType").equals(f[1])) {
					favs.add(f);
				}
			}
			Xml data = new Xml().pageInfo(pi, ps, favs.size());
			for (String[] f : page(favs, pi, ps)) {
				Store.Book b = store.book(f[0]);
				data.open("item").el("bookID", b.id).el("imageUrl", BookHandler.coverUrl(req.base, b)).el("cname", b.category)
						.el("bookName", b.title).el("authorName", b.author).el("actionUrl", BookHandler.detailUrl(req.base, b))
						.close("item");
			}
			return Xml.nd(data);
		}
		case 1004: {
			Xml data = new Xml().pageInfo(pi, ps, a.payments.size());
			for (String[] p : page(a.payments, pi, ps)) {
				Store.Book b = store.book(p[1]);
				data.open("item").el("subName", p[0]).el("payTime", date(Long.parseLong(p[3]))).el("orderPrice", p[2])
						.el("bookName", b == null ? "" : b.title).el("actionUrl", b == null ? "" : BookHandler.detailUrl(req.base, b))
						.el("yesterPrice", spentOn(a, Store.today() - 1)).close("item");
			}
			return Xml.nd(data);
		}
		case 1005:
			return heroes(a, req, pi, ps);
		case 1006:
			return Xml.nd(new Xml().open("head").el("title", "My tickets").el("url", req.base + "Info/Index.aspx?page=info")
					.close("head").el("content", "<p>" + a.nick + " holds " + tickets(a) + " urge tickets from " + a.exchanges.size()
							+ " exchanges.</p>").el("footer", "<p>Urge tickets come from the urge exchange; you have " + a.coins + " coins.</p>"));
		case 1007: {
			// the urge tickets got per month, the newest month first
			Map<String, String[]> months = new LinkedHashMap<String, String[]>();
			for (String[] e : a.exchanges) {
				String month = new SimpleDateFormat("yyyy-MM").format(new Date(Long.parseLong(e[2])));
				// The same row array is updated in place and put back, so later exchanges of a
				// month only add to its count.
				String[] row = months.containsKey(month) ? months.get(month) : new String[] { month, "0", date(Long.parseLong(e[2])) };
				row[1] = String.valueOf(Integer.parseInt(row[1]) + Integer.parseInt(e[0]));
				months.put(month, row);
			}
			List<String[]> rows = new ArrayList<String[]>(months.values());
			Xml data = new Xml().pageInfo(pi, ps, rows.size());
			for (String[] r : page(rows, pi, ps)) {
				data.open("item").el("resImg", req.base + "Images/avatar.png").el("resName", "Urge tickets of " + r[0])
						.el("ticketCount", r[1]).el("addTime", r[2]).el("actionUrl", "").close("item");
			}
			return Xml.nd(data);
		}
		case 1009: {
			Xml data = new Xml().pageInfo(pi, ps, a.exchanges.size());
			for (String[] e : page(a.exchanges, pi, ps)) {
				data.open("item").el("resImg", req.base + "Images/avatar.png").el("resName", e[0] + " urge tickets")
						.el("content", "Exchanged for " + e[1] + " coins.").el("addTime", date(Long.parseLong(e[2]))).el("actionUrl", "")
						.close("item");
			}
			return Xml.nd(data);
		}
		case 1010: {
			// what the urges ask for: the books the account follows (its favourites) and their latest chapter
			Xml data = new Xml().pageInfo(pi, ps, a.favorites.size());
			for (String[] f : page(a.favorites, pi, ps)) {
				Store.Book b = store.book(f[0]);
				data.open("item").el("resImg", BookHandler.coverUrl(req.base, b)).el("resName", b.title)
						.el("content", b.chapters.size() + " chapters; the latest: " + b.chapters.get(b.chapters.size() - 1)[0])
						.el("addTime", date(Long.parseLong(f[2]))).el("actionUrl", BookHandler.detailUrl(req.base, b)).close("item");
			}
			return Xml.nd(data);
		}
		case 1012: {
			Xml data = new Xml().pageInfo(pi, ps, a.orders.size());
			for (String[] o : page(a.orders, pi, ps)) {
				Store.Book b = store.book(o[2]);
				// Audio orders are always shown as not paid; an order row holds number, name, book
				// id, count and coins.
				data.open("item").el("resName", o[1]).el("orderStatus", "Not paid").el("orderNumber", o[0]).el("orderCount", o[3])
						.el("OrderCoin", o[4]).el("ActionUrl", b == null ? "" : BookHandler.detailUrl(req.base, b)).el("ndAction", "")
						.close("item");
			}
			return Xml.nd(data);
		}
		case 1008: {
			Xml data = new Xml().open("head").el("title", "Urge updates").el("coins", a.coins)
					.el("urgeInfo", "Spend coins to urge the authors you read.").close("head").open("span")
					.el("title", "Recharge").el("url", req.base + "Pay/Recharge.aspx").close("span").open("entryList");
			// urge.options is a comma list of coins:tickets pairs; "50:6" shows 6 urge tickets for
			// 50 coins.
			for (String option : store.lists.getProperty("urge.options", "10:1,50:6,100:15").split(",")) {
				String[] o = option.split(":");
				data.open("item").el("reveal", o[0]).el("urge", o[1]).close("item");
			}
			return Xml.nd(data.close("entryList").el("footer", "Each urge is sent to the author."));
		}
		case 1013:
			return conversations(a, req, pi, ps);
		case 1014:
			return conversation(a, peer(a, req), req, pi, ps);
		case -1: {
			// The button leads to Sign.ashx with this request's session id, so signing in from the
			// page needs no new sign-in.
			Xml data = new Xml().el("btnTitle", "Sign in today").el("btnUrl", req.base + "Service/Sign.ashx?mt=4&action=sign&sessionid=" + req.get("sessionid"))
					.pageInfo(pi, ps, a.signs.size());
			for (String[] s : page(a.signs, pi, ps)) {
				data.open("item").el("ctt_1", s[0]).el("ctt_2", s[1] + " coins").el("ctt_3", s[2])
						.el("imageUrl", req.base + "Images/avatar.png").el("actionUrl", "").close("item");
			}
			return Xml.nd(data);
		}
		case 2002: {
			String nick = req.get("nickname");
			// The taken check runs before the length check and ignores case, so "Ann" is refused
			// while another account is named "ann".
			for (Account other : store.accounts.values()) {
				if (other != a && other.nick.equalsIgnoreCase(nick)) {
					return result(false, "The nickname " + nick + " is taken.");
				}
			}
			if (nick.length() == 0 || nick.length() > 10) {
				return result(false, "A nickname has 1 to 10 characters.");
			}
			a.nick = nick;
			return result(true, "Your nickname is now " + nick + ".");
		}
		case 2003: {
			// recid is tried first; without it, the loop goes on past the first match, so when
			// several accounts share the nickname the last one in store.accounts wins.
			Account to = store.accountById(req.get("recid"));
			if (to == null) {
				for (Account other : store.accounts.values()) {
					to = other.nick.equalsIgnoreCase(req.get("nickname")) ? other : to;
				}
			}
			// Sending to oneself or with empty content is refused with "Nothing to send.".
			if (to == null || to == a || req.get("content").length() == 0) {
				return result(false, to == null ? "No such user." : "Nothing to send.");
			}
			Message m = new Message();
			// Messages are appended at the end of store.messages, so the list runs oldest to
			// newest, which conversations() and conversation() count on when they scan from the
			// end.
			m.autoId = store.nextId();
			m.from = a;
			m.to = to;
			m.content = req.get("content");
			m.time = System.currentTimeMillis();
			store.messages.add(m);
			return result(true, "Sent.");
		}
		case 2004:
			for (Message m : store.messages) {
				// Only messages the peer sent to the account are marked read, never those the
				// account sent.
				if (m.to == a && m.from == peer(a, req)) {
					m.read = true;
				}
			}
			return result(true, "");
		case 2005:
			for (String option : store.lists.getProperty("urge.options", "10:1,50:6,100:15").split(",")) {
				String[] o = option.split(":");
				// The option is chosen by its ticket count, not its price: urge=6 picks "50:6" and
				// costs 50 coins.
				if (o[1].equals(req.get("urge"))) {
					// the coins the account holds (from its daily sign-ins) turn into urge tickets; billing takes no part
					int cost = Integer.parseInt(o[0]);
					if (a.coins < cost) {
						return result(false, "Not enough coins: " + o[1] + " urge tickets cost " + cost + " coins, you have " + a.coins + ".");
					}
					a.coins -= cost;
					// Exchanges go to the front, newest first, as ticket count, coins and time;
					// the payment record lets the spent total in 1002 include the cost.
					a.exchanges.add(0, new String[] { o[1], o[0], String.valueOf(System.currentTimeMillis()) });
					PayHandler.record(a, o[1] + " urge tickets", "", cost);
					return result(true, o[1] + " urge tickets for " + cost + " coins.");
				}
			}
			return result(false, "No such exchange.");
		case 3001:
		case 3002:
		case 3003: {
			int n = 0;
			for (Message m : store.messages) {
				// peer is null for messages the account neither sent nor received, so no code
				// touches other users' messages.
				Account peer = m.from == a ? m.to : m.to == a ? m.from : null;
				if (peer != null && (qt == 3003 || qt == 3001 && String.valueOf(m.autoId).equals(req.get("autoid"))
						|| qt == 3002 && peer == peer(a, req))) {
					// Only messages not yet deleted by the account are counted, so deleting twice
					// reports 0 the second time. 3003 takes all of the account's messages, 3001
					// the one with this autoid, 3002 those with this peer.
					n += m.deletedBy.add(a) ? 1 : 0;
				}
			}
			// A message leaves the store once both ends deleted it; until then the other side
			// still sees it.
			for (Iterator<Message> it = store.messages.iterator(); it.hasNext();) {
				Message m = it.next();
				// A message to oneself cannot be sent, so from and to are always two accounts
				// here.
				if (m.deletedBy.contains(m.from) && m.deletedBy.contains(m.to)) {
					it.remove();
				}
			}
			return result(n > 0, n + " messages deleted.");
		}
		case 3004:
		case 3005: {
			int n = 0;
			for (Iterator<String[]> it = a.favorites.iterator(); it.hasNext();) {
				String[] f = it.next();
				// 3004 removes by book id; 3005 removes by resType, and an empty resType clears
				// every favourite.
				if (qt == 3004 ? f[0].equals(req.get("bookid")) : req.get("resType").length() == 0 || f[1].equals(req.get("resType"))) {
					it.remove();
					n++;
				}
			}
			return result(n > 0, n + " favourites removed.");
		}
		default:
			return Xml.fail(4, "Unknown request " + qt + ".");
		}
	}

	/** The other user of a conversation: sendid, or recid when sendid is the account itself. */
	private Account peer(Account a, Req req) {
		Account send = store.accountById(req.get("sendid"));
		// An unknown or own sendid falls back to recid, so a client may send either order; with
		// neither known the result is null and matches no message.
		return send != null && send != a ? send : store.accountById(req.get("recid"));
	}

	private String summary(Account a, Req req) {
		int unread = 0;
		for (Message m : store.messages) {
			// Unread counts only messages to the account that it has neither read nor deleted.
			unread += m.to == a && !m.read && !m.deletedBy.contains(a) ? 1 : 0;
		}
		Xml data = new Xml().el("userId", a.id).el("nickName", a.nick).el("account", a.name)
				.el("userHeadImgUrl", req.base + "Images/avatar.png").el("userVipLevelUrl", "")
				.el("vipHintUrl", req.base + "Info/Index.aspx?page=info").el("userTotalCoin", a.coins)
				.el("signIn", a.signDay == Store.today()).open("entryList");
		// Each entry is meta key, title, count and template; only the sign-in record uses the
		// temp2 template, which is the -1 page.
		String[][] pages = { { "accound", "My account", "0", "auto" }, { "message", "Messages", String.valueOf(unread), "auto" },
				{ "favorite", "Favourites", String.valueOf(a.favorites.size()), "auto" },
				{ "payment", "Payments", String.valueOf(a.payments.size()), "auto" }, { "book_top", "Reader heroes", String.valueOf(heroRows(a).size()), "auto" },
				{ "ticket", "Tickets", String.valueOf(tickets(a)), "auto" },
				{ "hasten", "Urge updates", String.valueOf(a.exchanges.size()), "auto" },
				{ "leyin", "Orders", String.valueOf(a.orders.size()), "auto" },
				{ "sign", "Sign-in record", String.valueOf(a.signs.size()), "temp2" } };
		for (String[] p : pages) {
			data.open("item").el("meta", p[0]).el("title", p[1]).el("iconResURL", "").el("noCount", p[2]).el("templet", p[3])
					.close("item");
		}
		return Xml.nd(data.close("entryList"));
	}

	/** The books the user rewarded, with the user's rank among the book's rewarders. */
	private String heroes(Account a, Req req, int pi, int ps) {
		List<String[]> rows = heroRows(a);
		Xml data = new Xml().pageInfo(pi, ps, rows.size());
		for (String[] r : page(rows, pi, ps)) {
			Store.Book b = store.book(r[0]);
			data.open("item").el("resImgUrl", BookHandler.coverUrl(req.base, b)).el("readerHeroUrl", req.base + "Images/avatar.png")
					.el("scoreLeave", r[1]).el("resName", b.title).el("readerHeroCount", r[2])
					.el("actionUrl", BookHandler.detailUrl(req.base, b)).close("item");
		}
		return Xml.nd(data);
	}

	/** Per book the user rewarded: its id, the user's rank and the number of rewarders. */
	private List<String[]> heroRows(Account a) {
		List<String[]> rows = new ArrayList<String[]>();
		for (Store.Book b : store.books.values()) {
			Map<Account, Integer> given = new LinkedHashMap<Account, Integer>();
			for (Store.Post p : store.posts) {
				// Only posts of kind 1 are rewards; their values are summed per author for each
				// book.
				if (p.kind == 1 && p.bookId.equals(b.id)) {
					given.put(p.author, (given.containsKey(p.author) ? given.get(p.author) : 0) + p.value);
				}
			}
			if (given.containsKey(a)) {
				int rank = 1;
				for (int v : given.values()) {
					// The rank is one plus the number of rewarders who gave strictly more, so ties
					// share a rank: totals 50, 30 and the account's 30 give rank 2, with 3
					// rewarders.
					rank += v > given.get(a) ? 1 : 0;
				}
				rows.add(new String[] { b.id, String.valueOf(rank), String.valueOf(given.size()) });
			}
		}
		return rows;
	}

	/** The urge tickets the account got. */
	private static int tickets(Account a) {
		int n = 0;
		for (String[] e : a.exchanges) {
			n += Integer.parseInt(e[0]);
		}
		return n;
	}

	/** One row per other user the account exchanged messages with: the latest message and the unread count. */
	private String conversations(Account a, Req req, int pi, int ps) {
		Map<Account, Message> latest = new LinkedHashMap<Account, Message>();
		Map<Account, Integer> unread = new LinkedHashMap<Account, Integer>();
		// The scan runs from the end, the newest message, so the first message met for each peer
		// is the latest of that conversation; messages the account deleted are skipped entirely.
		for (int i = store.messages.size() - 1; i >= 0; i--) {
			Message m = store.messages.get(i);
			Account peer = m.from == a ? m.to : m.to == a ? m.from : null;
			if (peer != null && !m.deletedBy.contains(a)) {
				if (!latest.containsKey(peer)) {
					latest.put(peer, m);
					unread.put(peer, 0);
				}
				// Each peer's unread count holds messages from that peer to the account not yet
				// read.
				unread.put(peer, unread.get(peer) + (m.to == a && !m.read ? 1 : 0));
			}
		}
		List<Message> rows = new ArrayList<Message>(latest.values());
		Xml data = new Xml().pageInfo(pi, ps, rows.size());
		for (Message m : page(rows, pi, ps)) {
			message(data, m, req, unread.get(m.from == a ? m.to : m.from));
		}
		return Xml.nd(data);
	}

	/** The messages between the account and peer, newest first. */
	private String conversation(Account a, Account peer, Req req, int pi, int ps) {
		List<Message> rows = new ArrayList<Message>();
		for (int i = store.messages.size() - 1; i >= 0; i--) {
			Message m = store.messages.get(i);
			if (!m.deletedBy.contains(a) && (m.from == a && m.to == peer || m.from == peer && m.to == a)) {
				rows.add(m);
			}
		}
		Xml data = new Xml().pageInfo(pi, ps, rows.size());
		for (Message m : page(rows, pi, ps)) {
			// In a single conversation noReadCount is 1 or 0 per message, not a total.
			message(data, m, req, m.to == a && !m.read ? 1 : 0);
		}
		return Xml.nd(data);
	}

	private static void message(Xml data, Message m, Req req, int unread) {
		String avatar = req.base + "Images/avatar.png";
		data.open("item").el("autoId", m.autoId).el("sendId", m.from.id).el("recId", m.to.id).el("sendNickName", m.from.nick)
				.el("recNickName", m.to.nick).el("sendHeadImg", avatar).el("recHeadImg", avatar).el("content", m.content)
				.el("sendTime", m.time).el("shortSendTime", new SimpleDateFormat("MM-dd HH:mm").format(new Date(m.time)))
				.el("noReadCount", unread).el("isSysMessage", 0).close("item");
	}

	private int spentOn(Account a, long day) {
		int sum = 0;
		for (String[] p : a.payments) {
			// Payment times are cut into whole days since the epoch by dividing the milliseconds
			// by 86400000 and compared with day.
			sum += Long.parseLong(p[3]) / 86400000L == day ? Integer.parseInt(p[2]) : 0;
		}
		return sum;
	}

	static String result(boolean ok, String message) {
		return Xml.nd(new Xml().el("result", ok).el("resultMessage", message));
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** Page pi (1-based) of size ps of list. */
	static <T> List<T> page(List<T> list, int pi, int ps) {
		// from is clamped to the list size, so a page past the end is empty: 45 items, ps 20, pi 3
		// give items 40 to 44 and pi 4 gives none. The result is a view onto the list, not a copy.
		int from = Math.min(list.size(), (pi - 1) * ps);
		return list.subList(from, Math.min(list.size(), from + ps));
	}
}
