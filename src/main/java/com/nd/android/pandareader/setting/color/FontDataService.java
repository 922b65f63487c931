package com.nd.android.pandareader.setting.color;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fonts: the server's font list (cached, a page of 10 more each time the list grows), where
 * installed fonts live, and the Typeface of a font name for drawing.
 *
 * The list reply is XML: resultState/code 0, then data/item elements with name, description,
 * downloadurl (the font's file name, also its id), zipurl, thumbnail, sample, version, price,
 * validdays, fontsize, paytype (1: may be downloaded now) and sortrank.
 */
public final class FontDataService {

	/** Folder of installed fonts, under the book root. */
	public static final String fontDirName = "fonts";

	static final String TYPEFACE_LIST_URL = ServerUrls.server("http://reader.example/Service/TypefaceList.ashx?mt=4");

	private static ArrayList<TypefaceEntity> cache;
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private FontDataService() {
	}

	/** Absolute path of the font folder. */
	static String getFontDir() {
		String dir = BookFileUtils.resolvePath("/" + fontDirName + "/");
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	/** Makes sure the font folder exists. */
	public static void init() {
		File dir = new File(getFontDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private static File getFontFile(String name) {
		File file = new File(getFontDir(), name);
		if (!file.isFile() && !name.toLowerCase().endsWith(".ttf")) {
			file = new File(getFontDir(), name + ".ttf");
		}
		return file;
	}

	/** Whether the font with this file name is in the font folder. */
	public static boolean isInstalled(String name) {
		return !TextUtils.isEmpty(name) && getFontFile(name).isFile();
	}

	/** The installed font of this name; the default font when it is none or not installed. */
	public static Typeface getTypeface(String name) {
		if (TextUtils.isEmpty(name) || !isInstalled(name)) {
			return Typeface.DEFAULT;
		}
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(name);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromFile(getFontFile(name));
				} catch (Exception e) {
					Logger.error(e);
					typeface = Typeface.DEFAULT;
				}
				typefaces.put(name, typeface);
			}
			return typeface;
		}
	}

	public static synchronized void clearCache() {
		cache = null;
	}

	/**
	 * The first count fonts. Without fromServer only the cached list is returned (null when there
	 * is none); with it the list is fetched and cached. A failed fetch gives an empty list.
	 */
	public static synchronized ArrayList<TypefaceEntity> loadTypefaces(int count, boolean fromServer) {
		if (!fromServer) {
			return cache;
		}
		ArrayList<TypefaceEntity> list = fetch(count);
		cache = list;
		return list == null ? new ArrayList<TypefaceEntity>() : list;
	}

	/** Progress of a download in progress, kept in the row's line spacing. */
	public static synchronized void updateProgress(int index, int progress) {
		if (cache != null && index >= 0 && index < cache.size()) {
			cache.get(index).setLineSpacing(progress);
		}
	}

	/** Fetches the first pageSize fonts again off the UI thread and hands them to listener. */
	public static void refreshAfterPurchase(TypefaceEntity entity, final int pageSize,
			final TypefaceListListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onListLoaded(loadTypefaces(pageSize, true));
			}
		}.start();
	}

	private static ArrayList<TypefaceEntity> fetch(int count) {
		StringBuilder url = new StringBuilder(TYPEFACE_LIST_URL).append("&pageindex=1&pagesize=").append(count);
		if (SessionManager.getCurrentUser() != null && SessionManager.getCachedUserName() != null) {
			url.append("&sessionid=").append(SessionManager.getCachedUserName());
		}
		Document document = DownloadManager.getInstance(DownloadType.get).getDocument(url.toString());
		if (document == null) {
			return null;
		}
		Element root = document.getDocumentElement();
		if (!"0".equals(text(root, "code"))) {
			return null;
		}
		ArrayList<TypefaceEntity> list = new ArrayList<TypefaceEntity>();
		NodeList items = root.getElementsByTagName("item");
		for (int i = 0; i < items.getLength() && i < count; i++) {
			Element item = (Element) items.item(i);
			TypefaceEntity entity = new TypefaceEntity();
			entity.setName(text(item, "name"));
			entity.setDescription(text(item, "description"));
			entity.setDownloadUrl(text(item, "downloadurl"));
			entity.setZipUrl(text(item, "zipurl"));
			entity.setThumbnailUrl(text(item, "thumbnail"));
			entity.setSampleText(text(item, "sample"));
			entity.setVersion(text(item, "version"));
			entity.setPrice(number(item, "price"));
			entity.setValidDays(number(item, "validdays"));
			entity.setFontSize(number(item, "fontsize"));
			entity.setPayState(number(item, "paytype"));
			entity.setFilePath(getFontDir() + entity.getDownloadUrl());
			entity.setPosition(i);
			list.add(entity);
		}
		return list;
	}

	private static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return null;
		}
		Node node = nodes.item(0);
		return node.getTextContent() == null ? null : node.getTextContent().trim();
	}

	private static int number(Element element, String tag) {
		try {
			return Integer.parseInt(text(element, tag));
		} catch (Exception e) {
			return 0;
		}
	}
}
