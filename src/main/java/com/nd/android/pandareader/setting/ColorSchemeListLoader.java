/*
 * Loads the list of downloadable color schemes from a server and fetches any preview thumbnails
 * that are missing. The list is kept in a single shared instance. getSchemes builds the request
 * URL, parses the XML reply through parseSchemeList, then gives each item a local png path under
 * the schemethumb directory. A list that loads with no error is kept and returned on later calls.
 * A failure returns null, and the next call tries again.
 */
package com.nd.android.pandareader.setting;

import android.app.Activity;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.setting.util.SchemeItem;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public final class ColorSchemeListLoader
{
	/**
	 * Private, so instances come only from getInstance.
	 */
	private ColorSchemeListLoader(Activity activity) {
		list = null;
		this.activity = activity;
    }

	/**
	 * Null until a getSchemes call finishes with no exception; from then on it is returned as is.
	 */
	private List list;
	private Activity activity;
	
	/**
	 * Returns items only when resultState/code is "0" and data/item has at least one element;
	 * otherwise it returns null. Each item takes the text of its preview, name and downloadurl
	 * children.
	 */
	private static List parseSchemeList(String s) {
		SchemeItem schemeitem;
		Element element = DownloadManager.getInstance(DownloadType.get).getDocument(s).getDocumentElement();
		if ("0".equals(XmlUtils.getText(element, "resultState/code"))) {
			List list1 = XmlUtils.getElements(element, "data/item");
			if (list1 != null && !list1.isEmpty()) {
				ArrayList arraylist = new ArrayList();
				for (Iterator iterator = list1.iterator(); iterator.hasNext();) {
					element = (Element) iterator.next();
					schemeitem = new SchemeItem();
					schemeitem.setPreview(XmlUtils.getText(element, "preview"));
					schemeitem.setName(XmlUtils.getText(element, "name"));
					schemeitem.setDownloadUrl(XmlUtils.getText(element, "downloadurl"));
					arraylist.add(schemeitem);
				}
				return arraylist;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private static ColorSchemeListLoader instance;

	/**
	 * Nothing here is synchronized, so calls that overlap can each go to the network and set list.
	 */
	public final List getSchemes() {
		if (list != null)
			return list;
		List result;
		String url = AppConfig.SCHEME_LIST_URL;
		StringBuilder sessionidStrBulder = new StringBuilder(String.valueOf(url));
		sessionidStrBulder.append("&sessionid=");
		// The session id is the cached user name only when both a current user and a cached name
		// exist; otherwise a fixed literal is appended.
		if (SessionManager.getCurrentUser() != null && SessionManager.getCachedUserName() != null)
		{
			sessionidStrBulder.append(SessionManager.getCachedUserName());
		}
		else
		{
			sessionidStrBulder.append("AGUAPQA4bqJbMQAyADAANwAxADgAMQA3ADAAJgBzAGkAZwBuAD0ANgBkADgAZAA4AGMAMQBjADEAZQAzADAANABkADUAMgA5AGIAMwA0ADQAMgBkADYAOQA4AGMAMQBmAGIAZgBiACYAcABsAGEAdABmAG8AcgBtAD0AMQAmAGwAbwBnAGkAbgA9ADIAaQBtAGUAaQA9ACYAaQBtAHMAaQA9ACYAdABpAG0AZQA9ADIAMAAxADAAMAAyADAAOQAwADgANQAxADEAMgAmAG4AYQBtAGUAPQAxADIAMAA3ADEAOAAxADcAMAAmAGEAYwBjAG8AdQBuAHQAPQByAGUAZgBsAG8AdwBlAHIAJgBuAGkAYwBrAG4AYQBt");
		}
		url = sessionidStrBulder.toString();

		// The thumbnail directory is made before the loop so that downloads have somewhere to
		// write.
		String thumbDir = BookFileUtils.resolvePath("/download/colorscheme/schemethumb/");
		File f =new File(thumbDir);
		if(!f.exists())
			f.mkdirs();

		try {
			// If parsing returns null, the size call below throws, and the catch returns null
			// without caching anything.
			result = parseSchemeList(url);
			for(int i=0;i<result.size();i++)
			{
				SchemeItem item = (SchemeItem) result.get(i);
				String thumbPath = BookFileUtils.resolvePath("/download/colorscheme/schemethumb/"+item.getName()+".png");
				f =new File(thumbPath);
				// An item whose name resolves outside the thumbnail directory, such as "../x",
				// stays in the list but gets no local path and no download.
				if(!isInsideDir(new File(thumbDir), f))
					continue;
				item.setLocalPath(thumbPath);
				// A thumbnail already on disk is reused and never downloaded again.
				if(!f.exists())
				{
					DownloadManager.getInstance(DownloadType.get).download(item.getPreview(), thumbPath);
				}
			}
			list = result;
		} catch (Exception exception) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Compares canonical paths with a trailing separator added to the base, so
	 * /a/schemethumb2/x.png does not count as inside /a/schemethumb. Any IOException while
	 * resolving the paths gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The first caller's Activity is kept; an Activity passed later is ignored once the instance
	 * exists.
	 */
	public static ColorSchemeListLoader getInstance(Activity activity) {
		ColorSchemeListLoader result;
		if (instance != null) {
			result = instance;
		} else {
			result = new ColorSchemeListLoader(activity);
			instance = result;
		}
		return result;
	}

}
