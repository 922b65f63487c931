package stubserver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Account;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * The cloud shelf sync (Service/ShelfSync.ashx, the client's SyncTask). A signed-in device posts its
 * whole shelf, one line a book: path relative to the shelf folder, book id, state (NEW or NONE) and
 * the time the book came to the shelf, tab-separated. The server keeps each account's shelf and
 * what each device (its mobile key) sent last, and answers in the Nd*Data envelope the changes for
 * that device, data/item {path, bookId, state, action}:
 * <ul>
 * <li>action 0 (keep the record): a book of the account's shelf the device lacks, or one whose id
 * or state the shelf has newer;</li>
 * <li>action 1 (forget the record): a book another device removed after the time it was sent with.</li>
 * </ul>
 * A book the device sent last time and sends no more was removed there and leaves the shelf; one
 * sent with a time after its removal was added again.
 */
final class ShelfHandler implements StubServer.Handler {

	private static final int NOT_SIGNED_IN = 10002;

	private final Store store;

	ShelfHandler(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Req req) {
		if (!path.endsWith("/service/shelfsync.ashx")) {
			return null;
		}
		Account a = store.user(req);
		String device = req.get("mobilekey").length() > 0 ? req.get("mobilekey") : req.get("sessionid");
		return Reply.xml(a == null ? Xml.fail(NOT_SIGNED_IN, "Please sign in first.") : sync(a, device, lines(req.bodyText())));
	}

	/** The posted lines by path: path, book id, state, time. */
	private static Map<String, String[]> lines(String body) {
		Map<String, String[]> lines = new LinkedHashMap<String, String[]>();
		for (String line : body.split("\r?\n")) {
			String[] f = Arrays.copyOf(line.split("\t", -1), 4);
			if (f[0].trim().length() > 0) {
				lines.put(f[0], new String[] { f[0], f[1] == null ? "" : f[1].trim(), "NEW".equals(f[2]) ? "NEW" : "NONE",
						String.valueOf(time(f[3])) });
			}
		}
		return lines;
	}

	private String sync(Account a, String device, Map<String, String[]> sent) {
		long now = System.currentTimeMillis();
		Set<String> before = a.shelfSeen.containsKey(device) ? a.shelfSeen.get(device) : new HashSet<String>();
		for (String path : before) {
			if (!sent.containsKey(path) && a.shelf.remove(path) != null) {
				a.shelfRemoved.put(path, now);
			}
		}
		Xml data = new Xml();
		Set<String> kept = new HashSet<String>();
		for (String[] line : sent.values()) {
			Long removed = a.shelfRemoved.get(line[0]);
			if (removed != null && time(line[3]) <= removed) {
				item(data, line, 1);
				continue;
			}
			a.shelfRemoved.remove(line[0]);
			kept.add(line[0]);
			String[] known = a.shelf.get(line[0]);
			if (known == null || time(line[3]) >= time(known[3])) {
				if (known != null && line[1].length() == 0) {
					line[1] = known[1];
				}
				a.shelf.put(line[0], line);
			}
			String[] merged = a.shelf.get(line[0]);
			if (!merged[1].equals(line[1]) || !merged[2].equals(line[2])) {
				item(data, merged, 0);
			}
		}
		for (String[] book : a.shelf.values()) {
			if (!sent.containsKey(book[0])) {
				item(data, book, 0);
			}
		}
		a.shelfSeen.put(device, kept);
		return Xml.nd(data);
	}

	private static void item(Xml data, String[] book, int action) {
		data.open("item").el("path", book[0]).el("bookId", book[1]).el("state", book[2]).el("action", action).close("item");
	}

	private static long time(String value) {
		try {
			return Long.parseLong(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
}
