package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Online comics, from data/cartoons/ID.txt: the index of a comic (Service/CartoonIndex.ashx?id=:
 * name, pageCount, a chapter {name, page} per chapter with its first page, an item {url} per page)
 * and its pages (Cartoon/Pages/ID/N.png, N from 0; the pictures are the placeholders of
 * data/images, taken in turn).
 */
final class CartoonHandler implements StubServer.Handler {

	private static final Pattern PAGE = Pattern.compile("/cartoon/pages/(\\w+)/(\\d+)\\.png");
	private static final String[] PICTURES = { "cover_1001.png", "cover_1002.png", "cover_1003.png" };

	private final Store store;

	CartoonHandler(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Req req) throws Exception {
		Matcher m;
		if ((m = PAGE.matcher(path)).matches()) {
			int n = Integer.parseInt(m.group(2));
			List<String[]> chapters = read(m.group(1));
			return chapters == null || n >= pageCount(chapters) ? Reply.notFound()
					: Reply.file("image/png", store.image(PICTURES[n % PICTURES.length]));
		}
		if (path.endsWith("/service/cartoonindex.ashx")) {
			String id = req.get("id");
			List<String[]> chapters = read(id);
			if (chapters == null) {
				return Reply.xml(Xml.fail(10001, "No such comic."));
			}
			Xml data = new Xml().el("name", chapters.get(0)[1]).el("pageCount", pageCount(chapters));
			int first = 0;
			for (String[] c : chapters.subList(1, chapters.size())) {
				data.open("chapter").el("name", c[0]).el("page", first).close("chapter");
				first += Integer.parseInt(c[1]);
			}
			for (int n = 0; n < first; n++) {
				data.open("item").el("url", req.base + "Cartoon/Pages/" + id + "/" + n + ".png").close("item");
			}
			return Reply.xml(Xml.nd(data));
		}
		return null;
	}

	private static int pageCount(List<String[]> chapters) {
		int count = 0;
		for (String[] c : chapters.subList(1, chapters.size())) {
			count += Integer.parseInt(c[1]);
		}
		return count;
	}

	/** {"title", title} then {chapter title, pages} per chapter; null when there is no such comic. */
	private List<String[]> read(String id) throws Exception {
		File f = new File(new File(store.dataDir, "cartoons"), id + ".txt");
		if (!id.matches("\\w+") || !f.isFile()) {
			return null;
		}
		List<String[]> chapters = new ArrayList<String[]>();
		chapters.add(new String[] { "title", id });
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("title:")) {
				chapters.get(0)[1] = line.substring(6).trim();
			} else if (line.startsWith("chapter:")) {
				String[] c = line.substring(8).split("\\|");
				chapters.add(new String[] { c[0].trim(), c[1].trim() });
			}
		}
		return chapters;
	}
}
