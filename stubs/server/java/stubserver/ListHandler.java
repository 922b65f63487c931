package stubserver;

import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Store.Account;
import stubserver.Store.Shared;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Updates and lists, from lists.properties and the data folder: software update (index.ashx
 * qt=1502, version=), push info and update list (PushInfo.ashx, UpdateList.ashx), zone config
 * (ZoneConfig.ashx), push messages (PushMessage.ashx?id=, NdPushData), plug-ins (PlugIns.ashx,
 * NdPlugInData), colour schemes (ColorSchemes.ashx; Schemes/NAME.zip and .png from schemes/NAME/),
 * fonts (TypefaceList.ashx; Fonts/N.zip), the magazine adverts (Ad/Version.ashx?ver=; Ads/ad_V.zip
 * of images/ad*.png), the app recommendations (Soft/Recommend.aspx, links the page listener turns
 * into iphonesoft/FILE downloads), and shake share (Shake/Count.ashx, Shake/FileService.ashx with
 * action=check|list|random|gift, Shake/UploadFile.ashx, Shake/File/MD5: files people shared, near
 * a point). Apps, plug-ins and the update are placeholder packages (Store.placeholderPackage).
 */
final class ListHandler implements StubServer.Handler {

	private static final String SHAKE_SALT = "SIGN_SALT_PLACEHOLDER";

	/** The client id in the shake signatures (AppUtils.getClientId(), the product id "1"). */
	private static final String CLIENT_ID = "1";

	private final Store store;

	ListHandler(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Req req) throws Exception {
		if (path.equals("/index.ashx") && req.getInt("qt", 0) == 1502) {
			String latest = store.lists.getProperty("soft.version", "0");
			if (compareVersions(req.get("version"), latest) >= 0) {
				return Reply.xml(Xml.fail(1, "This is the newest version."));
			}
			return Reply.xml(Xml.ok(new Xml().el("version", latest).open("filelist")
					.el("file", req.base + "Packages/" + store.lists.getProperty("soft.file")).close("filelist")));
		}
		if (path.endsWith("/service/pushinfo.ashx") || path.endsWith("/service/zoneconfig.ashx")) {
			Xml data = new Xml().open("item").el("id", 3).el("ver", store.lists.getProperty("zone.updatelist.ver", "1")).close("item");
			if (path.endsWith("zoneconfig.ashx")) {
				data.open("item").el("id", 4).el("ver", store.lists.getProperty("zone.hotwords.ver", "1")).close("item");
			}
			return Reply.xml(Xml.reply(0, "", "hour=\"" + store.lists.getProperty("zone.hour", "4") + "\"", data));
		}
		if (path.endsWith("/service/updatelist.ashx")) {
			Xml data = new Xml();
			for (Map<String, String> u : store.list("update")) {
				data.open("item").el("id", u.get("index")).el("type", u.get("type")).el("ver", u.get("ver"))
						.el("pushMessage", u.get("pushMessage")).el("title", u.get("title")).el("des", u.get("des"))
						.el("url", Store.absolute(req.base, u.get("url"))).close("item");
			}
			return Reply.xml(Xml.ok(data));
		}
		if (path.endsWith("/service/pushmessage.ashx")) {
			// the message after the last one the client showed (id; -1 when none was shown yet)
			List<Map<String, String>> pushes = store.list("push");
			int last = req.getInt("id", -1);
			if (pushes.size() <= Math.max(0, last)) {
				return Reply.xml(Xml.reply(10001, "No new message.", null,
						new Xml().el("timeInterval", store.lists.getProperty("push.timeInterval", "4"))));
			}
			Map<String, String> p = pushes.get(Math.max(0, last));
			return Reply.xml(Xml.nd(new Xml().el("id", p.get("index")).el("title", p.get("title")).el("content", p.get("content"))
					.el("url", Store.absolute(req.base, p.get("url"))).el("timeInterval", store.lists.getProperty("push.timeInterval", "4"))));
		}
		if (path.endsWith("/service/plugins.ashx")) {
			Xml data = new Xml();
			for (Map<String, String> p : store.list("plugin")) {
				data.open("item").el("name", p.get("name")).el("type", p.get("type")).el("packageName", p.get("packageName"))
						.el("remark", p.get("remark")).el("size", Store.placeholderPackage(p.get("file")).length + " B")
						.el("posterUrl", req.base + "Images/avatar.png").el("downloadUrl", req.base + "Packages/" + p.get("file"))
						.close("item");
			}
			return Reply.xml(Xml.nd(data));
		}
		if (path.startsWith("/packages/") || path.startsWith("/iphonesoft/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			return known(name) ? Reply.file("application/octet-stream", Store.placeholderPackage(name)) : Reply.notFound();
		}
		if (path.endsWith("/service/colorschemes.ashx")) {
			Xml data = new Xml();
			for (File dir : schemes()) {
				data.open("item").el("preview", req.base + "Schemes/" + dir.getName() + ".png").el("name", dir.getName())
						.el("downloadurl", req.base + "Schemes/" + dir.getName() + ".zip").close("item");
			}
			return Reply.xml(Xml.ok(data));
		}
		if (path.startsWith("/schemes/")) {
			String name = path.substring("/schemes/".length());
			for (File dir : schemes()) {
				if (name.equalsIgnoreCase(dir.getName() + ".png")) {
					return Reply.file("image/png", Files.readAllBytes(new File(dir, "preview.png").toPath()));
				}
				if (name.equalsIgnoreCase(dir.getName() + ".zip")) {
					return Reply.file("application/zip", Store.zip("scheme.ini", Files.readAllBytes(new File(dir, "scheme.ini").toPath())));
				}
			}
			return Reply.notFound();
		}
		if (path.endsWith("/service/typefacelist.ashx")) {
			return Reply.xml(fonts(req));
		}
		if (path.startsWith("/fonts/")) {
			for (Map<String, String> f : store.list("font")) {
				if (path.equals("/fonts/" + f.get("index") + ".zip")) {
					Account a = store.user(req);
					if (Integer.parseInt(f.get("price")) > 0 && (a == null || !a.purchases.contains("key:font" + f.get("index")))) {
						return Reply.forbidden("This font is not bought.");
					}
					return Reply.file("application/zip", Files.readAllBytes(projectFile(f.get("zip")).toPath()));
				}
			}
			return Reply.notFound();
		}
		if (path.endsWith("/ad/version.ashx")) {
			String version = store.lists.getProperty("ad.version", "0");
			if (compareVersions(req.get("ver"), version) >= 0) {
				return Reply.xml(Xml.fail(1, "No new adverts."));
			}
			return Reply.xml(Xml.ok(new Xml().el("version", version).el("files", req.base + "Ads/ad_" + version + ".zip")));
		}
		if (path.startsWith("/ads/ad_")) {
			List<Object> entries = new ArrayList<Object>();
			File[] files = new File(store.dataDir, "images").listFiles((d, n) -> n.startsWith("ad") && n.endsWith(".png"));
			for (File f : files == null ? new File[0] : files) {
				entries.add(f.getName());
				entries.add(Files.readAllBytes(f.toPath()));
			}
			return Reply.file("application/zip", Store.zip(entries.toArray()));
		}
		if (path.endsWith("/soft/recommend.aspx")) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (Map<String, String> app : store.list("app")) {
				String target = URLEncoder.encode(app.get("file") + "&f_name=" + app.get("file"), "UTF-8");
				String code = Base64.getEncoder().encodeToString(target.getBytes("UTF-8")).replace("+", "~").replace("/", "@").replace("=", "$");
				sb.append("<li><a href=\"").append(req.base).append("Soft/Recommend.aspx?app=").append(app.get("index"))
						.append("&s=91mobile:").append(code).append("\">").append(Xml.esc(app.get("name"))).append("</a> ")
						.append(Xml.esc(app.get("remark"))).append("</li>");
			}
			return Reply.html(BookHandler.page("Recommended apps", sb.append("</ul>").toString()));
		}
		if (path.startsWith("/shake/")) {
			return shake(path, req);
		}
		return null;
	}

	/** Whether name is a package of the lists (update, plug-in or app). */
	private boolean known(String name) {
		for (String key : store.lists.stringPropertyNames()) {
			if ((key.endsWith(".file") || key.equals("soft.file")) && name.equalsIgnoreCase(store.lists.getProperty(key))) {
				return true;
			}
		}
		return false;
	}

	private File[] schemes() {
		File[] dirs = new File(store.dataDir, "schemes").listFiles(f -> new File(f, "scheme.ini").isFile());
		if (dirs == null) {
			return new File[0];
		}
		java.util.Arrays.sort(dirs);
		return dirs;
	}

	/** A path of lists.properties, relative to the project root (the data folder's grandparent's parent). */
	private File projectFile(String path) {
		return new File(store.dataDir.getAbsoluteFile().getParentFile().getParentFile().getParentFile(), path);
	}

	private String fonts(Req req) {
		int size = Math.max(1, req.getInt("pagesize", 10));
		int index = Math.max(1, req.getInt("pageindex", 1));
		Account a = store.user(req);
		Xml data = new Xml();
		for (Map<String, String> f : AccountHandler.page(store.list("font"), index, size)) {
			if (!projectFile(f.get("zip")).isFile()) {
				continue;
			}
			int price = Integer.parseInt(f.get("price"));
			boolean owned = price == 0 || a != null && a.purchases.contains("key:font" + f.get("index"));
			data.open("item").el("name", f.get("name")).el("description", f.get("description")).el("downloadurl", f.get("file"))
					.el("zipurl", req.base + "Fonts/" + f.get("index") + ".zip").el("thumbnail", req.base + "Images/avatar.png")
					.el("sample", f.get("name")).el("version", "1").el("price", price).el("validdays", 0)
					.el("fontsize", projectFile(f.get("zip")).length()).el("paytype", owned ? 1 : 8).close("item");
		}
		return Xml.ok(data);
	}

	private Reply shake(String path, Req req) throws Exception {
		String key = req.get("mobilekey");
		if (path.startsWith("/shake/file/")) {
			for (Shared s : store.shares) {
				if (path.equals("/shake/file/" + s.md5)) {
					if (req.get("to").length() > 0) {
						s.receivers.add(req.get("to"));
					}
					return Reply.file("application/octet-stream", s.data);
				}
			}
			return Reply.notFound();
		}
		String signed = key + req.get("longitude") + req.get("latitude") + req.get("altitude") + req.get("ts");
		if (path.endsWith("/uploadfile.ashx")) {
			signed = req.get("fmd") + signed + "1";
		} else if (path.endsWith("/fileservice.ashx")) {
			signed = signed + req.get("filecount");
		}
		if (key.length() == 0 || !new SignatureGenerator().digest(signed + CLIENT_ID + SHAKE_SALT).equalsIgnoreCase(req.get("sign"))) {
			return Reply.xml(Xml.fail(1, "The request is not signed."));
		}
		if (path.endsWith("/count.ashx")) {
			return Reply.xml(Xml.ok(new Xml().el("count", store.shakeCount)));
		}
		if (path.endsWith("/uploadfile.ashx")) {
			String md5 = hex(MessageDigest.getInstance("MD5").digest(req.body));
			if (!md5.equalsIgnoreCase(req.get("fmd")) || req.body.length != req.getInt("filesize", -1)) {
				return Reply.xml(Xml.fail(2, "The file arrived damaged."));
			}
			if (find(md5) == null) {
				Shared s = new Shared();
				s.md5 = md5;
				s.name = req.get("filename");
				s.owner = owner(req, key);
				s.user = store.user(req) == null ? "" : store.user(req).nick;
				s.latitude = number(req.get("latitude"));
				s.longitude = number(req.get("longitude"));
				s.data = req.body;
				store.shares.add(s);
			}
			return Reply.xml(Xml.ok(null));
		}
		if (!path.endsWith("/fileservice.ashx")) {
			return null;
		}
		String action = req.get("action");
		int count = Math.max(1, req.getInt("filecount", 10));
		Xml data = new Xml();
		if (action.equals("check")) {
			for (String line : req.bodyText().split("\n")) {
				String[] f = line.split("\t");
				if (f.length >= 1 && f[0].trim().length() > 0) {
					data.open("item").el("md5", f[0].trim()).el("action", find(f[0].trim()) == null ? "upload" : "exist").close("item");
				}
			}
			return Reply.xml(Xml.ok(data));
		}
		List<Shared> found = new ArrayList<Shared>();
		for (Shared s : store.shares) {
			boolean mine = s.owner.equals(owner(req, key));
			if (action.equals("list") ? (req.get("type").equals("mine") ? mine
					: req.get("type").equals("received") ? s.receivers.contains(key) : !mine)
					: !mine && (action.equals("random") || !s.receivers.contains(key))) {
				found.add(s);
			}
		}
		final double lat = number(req.get("latitude"));
		final double lon = number(req.get("longitude"));
		if (action.equals("random")) {
			store.shakeCount++;
			Collections.shuffle(found);
			found = found.subList(0, Math.min(count, found.size()));
			Collections.sort(found, (x, y) -> Double.compare(distance(lat, lon, x), distance(lat, lon, y)));
		}
		List<Shared> shown = action.equals("list") ? AccountHandler.page(found, Math.max(1, req.getInt("page", 1)), count)
				: found.subList(0, Math.min(count, found.size()));
		for (Shared s : shown) {
			data.open("item").el("url", req.base + "Shake/File/" + s.md5 + "?to=" + key).el("name", s.name).el("user", s.user)
					.el("size", s.data.length).el("distance", String.format(Locale.ENGLISH, "%.1f km", distance(lat, lon, s)))
					.el("cover", req.base + "Images/avatar.png").close("item");
		}
		return Reply.xml(Xml.ok(data));
	}

	/** Who asks: the account signed in, else the device. */
	private String owner(Req req, String key) {
		return store.user(req) == null ? key : "account:" + store.user(req).name;
	}

	private Shared find(String md5) {
		for (Shared s : store.shares) {
			if (s.md5.equalsIgnoreCase(md5)) {
				return s;
			}
		}
		return null;
	}

	/** Kilometres between a point and where a file was shared. */
	private static double distance(double lat, double lon, Shared s) {
		double dLat = Math.toRadians(s.latitude - lat);
		double dLon = Math.toRadians(s.longitude - lon);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** Compares dotted versions numerically ("2.10" after "2.9"); a missing part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
