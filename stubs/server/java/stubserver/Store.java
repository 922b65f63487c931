package stubserver;

import com.nd.android.pandareaderlib.util.Encryptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the stub server knows: the books, accounts and lists of its data folder, and everything
 * clients sent since it started (sessions, new accounts, comments, favourites, messages, sign-ins,
 * searches, shared files). All of it lives in memory; handlers use it under the store's lock.
 */
final class Store {

	/** The password key the client encrypts passwords with (Encryptor). */
	static final String PASSWORD_KEY = "n7=7=7d";

	static final class Book {
		String id;
		String title;
		String author;
		String category;
		String intro;
		/** The shop's resource type: 5 novel, 6 magazine, 8 book, 11 cartoon. */
		int resType;
		/** Coins per paid chapter. */
		int price;
		/** Chapters 1..free cost nothing. */
		int free;
		final List<String[]> chapters = new ArrayList<String[]>();

		boolean isPaid(int chapter) {
			return price > 0 && chapter > free;
		}

		boolean hasPaidChapters() {
			return price > 0 && chapters.size() > free;
		}
	}

	static final class Account {
		int id;
		String name;
		/** The password of the data file, in plain; null for accounts made by signing in. */
		String plainPassword;
		/** The password as the client sends it (encrypted). */
		String password;
		String nick;
		int coins;
		/** The day (days since 1970) of the last sign-in, and how many days in a row. */
		long signDay = -1;
		int signRun;
		final List<String[]> favorites = new ArrayList<String[]>();
		/** Bought chapters ("bookId/chapter"), books ("book:ID") and keyed items ("key:K"); billing adds none. */
		final Set<String> purchases = new HashSet<String>();
		/** Payment records: name, book, price, time. */
		final List<String[]> payments = new ArrayList<String[]>();
		/** Urge exchanges (coins the account held turned into urge tickets): urges, coins, time. */
		final List<String[]> exchanges = new ArrayList<String[]>();
		/** Orders billing left unpaid: number, name, book, count, coins, time. */
		final List<String[]> orders = new ArrayList<String[]>();
		final List<String[]> signs = new ArrayList<String[]>();
		final Set<String> imsis = new HashSet<String>();
		/** The cloud shelf (ShelfHandler): relative path, book id, state, time by path. */
		final Map<String, String[]> shelf = new LinkedHashMap<String, String[]>();
		/** The shelf's paths a device removed, with when the server learnt it. */
		final Map<String, Long> shelfRemoved = new LinkedHashMap<String, Long>();
		/** The paths each device (its mobile key) sent at its last sync. */
		final Map<String, Set<String>> shelfSeen = new LinkedHashMap<String, Set<String>>();
	}

	static final class Session {
		String id;
		Account account;
		String mobileKey;
	}

	/** A comment (kind 0), reward (1) or note (2) on a book. */
	static final class Post {
		int kind;
		String bookId;
		Account author;
		String content;
		int value;
		long time;
	}

	static final class Message {
		int autoId;
		Account from;
		Account to;
		String content;
		long time;
		boolean read;
		final Set<Account> deletedBy = new HashSet<Account>();
	}

	/** A file shared through shake share, and where and by whom. */
	static final class Shared {
		String md5;
		String name;
		/** Who shared it: the account signed in ("account:NAME"), else the device (its mobile key). */
		String owner;
		/** The nickname of the account that shared it, empty when no one was signed in. */
		String user;
		double latitude;
		double longitude;
		byte[] data;
		final Set<String> receivers = new HashSet<String>();
	}

	final File dataDir;
	final Properties lists = new Properties();
	final Map<String, Book> books = new LinkedHashMap<String, Book>();
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	/** The account each device signs in automatically (the last one signed in with autologin=1). */
	final Map<String, Account> deviceAccounts = new LinkedHashMap<String, Account>();
	final List<Post> posts = new ArrayList<Post>();
	final List<Message> messages = new ArrayList<Message>();
	final List<Shared> shares = new ArrayList<Shared>();
	final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
	final Map<String, Integer> articleReads = new LinkedHashMap<String, Integer>();
	final List<String> feedback = new ArrayList<String>();
	long shakeCount;
	private int nextId = 10001;

	Store(File dataDir) throws IOException {
		this.dataDir = dataDir;
		File[] files = new File(dataDir, "books").listFiles();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (f.getName().endsWith(".txt")) {
					Book book = readBook(f);
					books.put(book.id, book);
				}
			}
		}
		Properties users = load("users.properties");
		for (int i = 1; users.getProperty("user." + i + ".name") != null; i++) {
			Account a = newAccount(users.getProperty("user." + i + ".name"));
			a.plainPassword = users.getProperty("user." + i + ".password");
			a.nick = users.getProperty("user." + i + ".nick", a.name);
			a.coins = Integer.parseInt(users.getProperty("user." + i + ".coins", "0"));
		}
		// message.N=from name|to name|content: messages waiting at start, oldest first
		for (int i = 1; users.getProperty("message." + i) != null; i++) {
			String[] f = users.getProperty("message." + i).split("\\|", 3);
			Message m = new Message();
			m.autoId = nextId++;
			m.from = accounts.get(f[0]);
			m.to = accounts.get(f[1]);
			m.content = f[2];
			m.time = System.currentTimeMillis() - 60000L * (100 - i);
			messages.add(m);
		}
		lists.putAll(load("lists.properties"));
	}

	private Properties load(String name) throws IOException {
		Properties p = new Properties();
		File f = new File(dataDir, name);
		if (f.isFile()) {
			InputStream in = new FileInputStream(f);
			try {
				p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		}
		return p;
	}

	/**
	 * A book file: "key: value" header lines (title, author, restype, category, price, free,
	 * intro), then chapters, each a "# title" line followed by its text.
	 */
	private static Book readBook(File f) throws IOException {
		Book book = new Book();
		book.id = f.getName().substring(0, f.getName().length() - 4);
		String[] chapter = null;
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("# ")) {
				if (chapter != null) {
					chapter[1] = text.toString().trim();
				}
				chapter = new String[] { line.substring(2).trim(), "" };
				book.chapters.add(chapter);
				text.setLength(0);
			} else if (chapter != null) {
				text.append(line).append('\n');
			} else if (line.indexOf(':') > 0) {
				String key = line.substring(0, line.indexOf(':')).trim();
				String value = line.substring(line.indexOf(':') + 1).trim();
				if (key.equals("title")) {
					book.title = value;
				} else if (key.equals("author")) {
					book.author = value;
				} else if (key.equals("restype")) {
					book.resType = Integer.parseInt(value);
				} else if (key.equals("category")) {
					book.category = value;
				} else if (key.equals("price")) {
					book.price = Integer.parseInt(value);
				} else if (key.equals("free")) {
					book.free = Integer.parseInt(value);
				} else if (key.equals("intro")) {
					book.intro = value;
				}
			}
		}
		if (chapter != null) {
			chapter[1] = text.toString().trim();
		}
		return book;
	}

	Book book(String id) {
		return id == null ? null : books.get(id.trim());
	}

	Account newAccount(String name) {
		Account a = new Account();
		a.id = nextId++;
		a.name = name;
		a.nick = name;
		accounts.put(name.toLowerCase(Locale.ENGLISH), a);
		return a;
	}

	Account account(String name) {
		return name == null ? null : accounts.get(name.trim().toLowerCase(Locale.ENGLISH));
	}

	Account accountById(String id) {
		for (Account a : accounts.values()) {
			if (String.valueOf(a.id).equals(id == null ? null : id.trim())) {
				return a;
			}
		}
		return null;
	}

	/** Whether password, as the client sends it, is the account's. */
	boolean passwordMatches(Account a, String password) {
		if (a.password == null && a.plainPassword != null) {
			a.password = Encryptor.getInstance().encrypt(PASSWORD_KEY, a.plainPassword);
		}
		return a.password != null && a.password.equals(password);
	}

	Session newSession(Account account, String mobileKey) {
		Session s = new Session();
		s.id = UUID.randomUUID().toString().replace("-", "");
		s.account = account;
		s.mobileKey = mobileKey;
		sessions.put(s.id, s);
		return s;
	}

	Session session(String id) {
		return id == null ? null : sessions.get(id.trim());
	}

	/** The signed-in account of a request's session, or null. */
	Account user(StubServer.Req req) {
		Session s = session(req.get("sessionid"));
		return s == null ? null : s.account;
	}

	int nextId() {
		return nextId++;
	}

	static long today() {
		return System.currentTimeMillis() / 86400000L;
	}

	byte[] image(String name) throws IOException {
		File f = new File(new File(dataDir, "images"), new File(name).getName());
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** A zip of the given entries (name, bytes pairs). */
	static byte[] zip(Object... entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i + 1 < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			Object data = entries[i + 1];
			zip.write(data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	/** The stand-in for a binary package (an app, plug-in or update) named name: a zip with a note. */
	static byte[] placeholderPackage(String name) throws IOException {
		return zip("README.txt", "Placeholder package " + name + " served by the stub server.\n");
	}

	/** The entries of lists.properties with this prefix ("plugin" gives plugin.1.*, plugin.2.*, ...), as maps. */
	List<Map<String, String>> list(String prefix) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (int i = 1; lists.getProperty(prefix + "." + i + ".name") != null
				|| lists.getProperty(prefix + "." + i + ".title") != null; i++) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("index", String.valueOf(i));
			for (String key : lists.stringPropertyNames()) {
				if (key.startsWith(prefix + "." + i + ".")) {
					item.put(key.substring((prefix + "." + i + ".").length()), lists.getProperty(key));
				}
			}
			result.add(item);
		}
		return result;
	}

	/** An address of this server for a path from the data (kept when it is already absolute). */
	static String absolute(String base, String path) {
		if (path == null || path.length() == 0 || path.contains("://")) {
			return path == null ? "" : path;
		}
		return base + (path.startsWith("/") ? path.substring(1) : path);
	}
}
