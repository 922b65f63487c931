package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Online page magazines (type 3), from data/magazines/ID.txt: the index
 * (Service/MagazineIndex.ashx?id=&type=3&pi=&ps=: name, chapterCount, price, paymentCode,
 * description, an item {name, url, type} per page of block pi of ps pages) and the pages
 * (Magazines/ID/N.ndb, N from 0), each one page record of the NDB layout PageLoader reads
 * (little-endian; strings a short byte length then UTF-8): a page picture drawn here, with a
 * marked spot per layer, then its text, picture and composed (a text over a picture) objects. A
 * spot of type 1 opens an object of the page, one of type 2 turns to a page. Text magazines (type 1) are
 * the shop's books of restype 6: the index lists the issues the reader may read (the free ones, all once
 * the book is bought) with the price of the others, and Zines/ID/N.txt (N from 0) is an issue's text.
 */
final class MagazineHandler implements StubServer.Handler {

	private static final Pattern PAGE = Pattern.compile("/magazines/(\\w+)/(\\d+)\\.ndb");
	private static final Pattern ZINE_TEXT = Pattern.compile("/zines/(\\w+)/(\\d+)\\.txt");
	private static final int WIDTH = 300;
	private static final int HEIGHT = 400;

	private final Store store;

	MagazineHandler(Store store) {
		this.store = store;
	}

	/** A magazine: its header values and its pages. */
	private static final class Magazine {
		String title = "";
		String author = "";
		String price = "0";
		String paymentCode = "";
		String description = "";
		final List<Page> pages = new ArrayList<Page>();
	}

	private static final class Page {
		int kind;
		String title;
		/** {"text", text}, {"picture", ""} or {"link", page from 1, label}. */
		final List<String[]> layers = new ArrayList<String[]>();
	}

	@Override
	public Reply handle(String path, Req req) throws Exception {
		Matcher m;
		if ((m = PAGE.matcher(path)).matches()) {
			Magazine mag = read(m.group(1));
			int n = Integer.parseInt(m.group(2));
			return mag == null || n >= mag.pages.size() ? Reply.notFound()
					: Reply.file("application/octet-stream", page(mag.pages.get(n)));
		}
		if ((m = ZINE_TEXT.matcher(path)).matches()) {
			Store.Book b = store.book(m.group(1));
			int n = Integer.parseInt(m.group(2));
			return b == null || b.resType != 6 || n >= readable(b, req) ? Reply.notFound()
					: Reply.text(b.chapters.get(n)[0] + "\n\n" + b.chapters.get(n)[1] + "\n");
		}
		if (path.endsWith("/service/magazineindex.ashx") && req.getInt("type", 0) == 1) {
			Store.Book b = store.book(req.get("id"));
			if (b == null || b.resType != 6) {
				return Reply.xml(Xml.fail(10001, "No such magazine."));
			}
			int count = readable(b, req);
			int rest = b.chapters.size() - count;
			int size = Math.max(1, req.getInt("ps", 100));
			int first = (Math.max(1, req.getInt("pi", 1)) - 1) * size;
			Xml data = new Xml().el("name", b.title).el("author", b.author).el("chapterCount", count)
					.el("price", rest > 0 ? b.price * rest : 0).el("paymentCode", rest > 0 ? "book:" + b.id : "")
					.el("description", rest > 0 ? "The other " + rest + " issues of " + b.title + " cost " + b.price * rest + " coins." : "");
			for (int n = first; n < count && n < first + size; n++) {
				data.open("item").el("name", b.chapters.get(n)[0]).el("url", req.base + "Zines/" + b.id + "/" + n + ".txt").close("item");
			}
			return Reply.xml(Xml.nd(data));
		}
		if (path.endsWith("/service/magazineindex.ashx") && req.getInt("type", 0) == 3) {
			String id = req.get("id");
			Magazine mag = read(id);
			if (mag == null) {
				return Reply.xml(Xml.fail(10001, "No such magazine."));
			}
			int size = Math.max(1, req.getInt("ps", 100));
			int first = (Math.max(1, req.getInt("pi", 1)) - 1) * size;
			Xml data = new Xml().el("name", mag.title).el("author", mag.author).el("chapterCount", mag.pages.size())
					.el("price", mag.price).el("paymentCode", mag.paymentCode).el("description", mag.description);
			for (int n = first; n < mag.pages.size() && n < first + size; n++) {
				Page p = mag.pages.get(n);
				data.open("item").el("name", p.title).el("url", req.base + "Magazines/" + id + "/" + n + ".ndb")
						.el("type", p.kind).close("item");
			}
			return Reply.xml(Xml.nd(data));
		}
		return null;
	}

	/** How many issues of a text magazine the reader may read: the free ones, or all once the book is bought. */
	private int readable(Store.Book b, Req req) {
		Store.Account a = store.user(req);
		return !b.hasPaidChapters() || a != null && a.purchases.contains("book:" + b.id) ? b.chapters.size() : b.free;
	}

	/** The shop's list of the page magazines, each with its read action (readmag). */
	static String list(Store store, Req req) {
		File[] files = new File(store.dataDir, "magazines").listFiles();
		StringBuilder sb = new StringBuilder("<ul>");
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				String id = f.getName().replaceFirst("\\.txt$", "");
				Magazine mag;
				try {
					mag = new MagazineHandler(store).read(id);
				} catch (IOException | RuntimeException e) {
					mag = null;
				}
				if (mag != null) {
					String name = java.net.URLEncoder.encode(mag.title, StandardCharsets.UTF_8).replace("+", "%20");
					sb.append("<li>").append(Xml.esc(mag.title)).append(" (").append(mag.pages.size()).append(" pages) <a href=\"ndaction:readmag(")
							.append(req.base).append("Zine/Detail.aspx?id=").append(id).append("&name=").append(name)
							.append(")\">Read online</a></li>");
				}
			}
		}
		return sb.append("</ul>").toString();
	}

	/** The magazine of data/magazines/ID.txt; null when there is none. */
	private Magazine read(String id) throws IOException {
		File f = new File(new File(store.dataDir, "magazines"), id + ".txt");
		if (!id.matches("\\w+") || !f.isFile()) {
			return null;
		}
		Magazine mag = new Magazine();
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			if (line.startsWith("# ")) {
				String[] head = line.substring(2).split("\\|", 2);
				Page p = new Page();
				p.kind = Integer.parseInt(head[0].trim());
				p.title = head.length > 1 ? head[1].trim() : "";
				mag.pages.add(p);
			} else if (!mag.pages.isEmpty()) {
				Page p = mag.pages.get(mag.pages.size() - 1);
				if (line.startsWith("text:")) {
					p.layers.add(new String[] { "text", line.substring(5).trim() });
				} else if (line.startsWith("compose:")) {
					p.layers.add(new String[] { "compose", line.substring(8).trim() });
				} else if (line.startsWith("picture:")) {
					p.layers.add(new String[] { "picture", "" });
				} else if (line.startsWith("link:")) {
					String[] link = line.substring(5).split("\\|", 2);
					p.layers.add(new String[] { "link", link[0].trim(), link.length > 1 ? link[1].trim() : "" });
				}
			} else {
				int colon = line.indexOf(':');
				String key = colon < 0 ? "" : line.substring(0, colon).trim();
				String value = colon < 0 ? "" : line.substring(colon + 1).trim();
				if (key.equals("title")) {
					mag.title = value;
				} else if (key.equals("author")) {
					mag.author = value;
				} else if (key.equals("price")) {
					mag.price = value;
				} else if (key.equals("paymentcode")) {
					mag.paymentCode = value;
				} else if (key.equals("description")) {
					mag.description = value;
				}
			}
		}
		return mag;
	}

	/** The spot of layer i on the page: x, y, width, height. */
	private static int[] spot(int i) {
		return new int[] { 20, 40 + i * 70, WIDTH - 40, 56 };
	}

	/** The page record: the page picture (object 0) with a spot per layer, then the layers' objects. */
	static byte[] page(Page p) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		short16(out, 0);
		string(out, p.title);
		string(out, p.title);
		short16(out, p.layers.size());
		int object = 1;
		for (int i = 0; i < p.layers.size(); i++) {
			String[] layer = p.layers.get(i);
			int[] r = spot(i);
			boolean link = layer[0].equals("link");
			action(out, r, link ? 2 : 1, link ? Integer.parseInt(layer[1]) - 1 : 0, link ? -1 : object);
			if (!link) {
				object++;
			}
		}
		short16(out, object);
		out.write(2);
		picture(out, pagePicture(p), WIDTH, HEIGHT);
		for (String[] layer : p.layers) {
			if (layer[0].equals("text")) {
				out.write(1);
				text(out, layer[1]);
			} else if (layer[0].equals("picture")) {
				out.write(2);
				picture(out, png(new Color(230, 140, 40), 240, 160, new int[0][]), 240, 160);
			} else if (layer[0].equals("compose")) {
				out.write(3);
				for (int v : new int[] { 0, 0, WIDTH, HEIGHT, 2 }) {
					short16(out, v);
				}
				out.write(1);
				text(out, layer[1]);
				out.write(2);
				picture(out, png(new Color(60, 150, 200), 240, 160, new int[0][]), 240, 160);
			}
		}
		return out.toByteArray();
	}

	private static byte[] pagePicture(Page p) throws IOException {
		Color ground = p.kind == 1 ? new Color(40, 70, 140) : p.kind == 3 ? new Color(40, 120, 80) : new Color(120, 120, 120);
		int[][] spots = new int[p.layers.size()][];
		for (int i = 0; i < spots.length; i++) {
			spots[i] = spot(i);
		}
		return png(ground, WIDTH, HEIGHT, spots);
	}

	/** A picture of one colour with lighter boxes at the spots. */
	private static byte[] png(Color ground, int width, int height, int[][] spots) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(ground);
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(250, 245, 220));
		for (int[] r : spots) {
			g.fillRect(r[0], r[1], r[2], r[3]);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void action(ByteArrayOutputStream out, int[] r, int type, int targetPage, int targetObject) {
		for (int v : r) {
			short16(out, v);
		}
		out.write(type);
		short16(out, targetPage);
		short16(out, targetObject);
	}

	private static void picture(ByteArrayOutputStream out, byte[] png, int width, int height) throws IOException {
		short16(out, height);
		short16(out, width);
		short16(out, 0);
		int32(out, png.length);
		out.write(png);
	}

	private static void text(ByteArrayOutputStream out, String text) throws IOException {
		for (int i = 0; i < 5; i++) {
			short16(out, 0);
		}
		out.write(0);
		out.write(0);
		string(out, "");
		out.write(0);
		out.write(0);
		int32(out, 0);
		int32(out, 0);
		short16(out, -1);
		string(out, "");
		byte[] raw = text.getBytes(StandardCharsets.UTF_8);
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		int32(out, packed.size());
		int32(out, raw.length);
		packed.writeTo(out);
	}

	private static void short16(ByteArrayOutputStream out, int value) {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}

	private static void int32(ByteArrayOutputStream out, int value) {
		short16(out, value & 0xFFFF);
		short16(out, (value >> 16) & 0xFFFF);
	}

	private static void string(ByteArrayOutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		short16(out, bytes.length);
		out.write(bytes);
	}
}
